package ru.calbelia.flowers.network.model;

/**
 * An element of a species card's "cards" list; none of its keys are read yet.
 */
public class AtlasCardNet {
}
