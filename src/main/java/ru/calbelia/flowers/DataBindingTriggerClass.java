/*
 * An empty public class with no fields, methods or behaviour of its own.
 */
package ru.calbelia.flowers;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
