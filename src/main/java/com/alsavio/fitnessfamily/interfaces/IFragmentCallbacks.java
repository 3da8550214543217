package com.alsavio.fitnessfamily.interfaces;

/**
 * Lets a fragment tell its host activity that it was attached or detached.
 */
public interface IFragmentCallbacks {

    void onFragmentAttached(Class<?> fragmentClass);

    void onFragmentDetach(Class<?> fragmentClass);
}
