/*
 * Empty class with no fields or methods.
 */
package com.fenvatix.patiread.data;

public class RecordsOfConsumptionBean {
}
