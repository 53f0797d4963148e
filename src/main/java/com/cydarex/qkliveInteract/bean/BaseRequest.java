/*
 * Empty request base class with no fields or methods.
 */
package com.cydarex.qkliveInteract.bean;

public class BaseRequest {

}
