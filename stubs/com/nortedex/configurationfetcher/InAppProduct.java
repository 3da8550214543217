// Stand-in for the maker's remote configuration library (com.nortedex.configurationfetcher): a configured in-app
// product. The app only names the type (its defaults list none).
package com.nortedex.configurationfetcher;

public class InAppProduct {
}
