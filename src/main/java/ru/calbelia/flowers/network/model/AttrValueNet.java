package ru.calbelia.flowers.network.model;

/**
 * An element of a species card's "attrs" list; none of its keys are read yet.
 */
public class AttrValueNet {
}
