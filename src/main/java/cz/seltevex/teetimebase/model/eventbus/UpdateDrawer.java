package cz.seltevex.teetimebase.model.eventbus;

/**
 * The type Update drawer event.
 */
public class UpdateDrawer {}
