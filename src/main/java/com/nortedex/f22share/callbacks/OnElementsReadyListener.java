/*
 * Receives the elements an IElement category offers, once they are available.
 */
package com.nortedex.f22share.callbacks;

import com.nortedex.f22share.model.Element;

public interface OnElementsReadyListener {
	void onElementsReady(Element[] elements);
}
