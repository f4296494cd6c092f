package com.inet.viewer;

/**
 * Dummy class, superclass contains the english.
 **/
public class beanTex_en extends beanTex
{}
