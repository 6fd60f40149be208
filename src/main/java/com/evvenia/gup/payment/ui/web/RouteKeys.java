/*
 * The constant names are the Bundle keys, read through name() the way BaseWeb.getUrl does.
 */
package com.evvenia.gup.payment.ui.web;

/**
 * Keys of the arguments a web page fragment is created with.
 */
public enum RouteKeys {
    URL
}
