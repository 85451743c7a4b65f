/*
 * Empty subclass of EmptyHolder that adds no members or behaviour.
 */
package com.obdarix.app;

public class EmptyStub extends EmptyHolder {}
