package de.dalremex.unipin.Main;

/**
 * This enum defines different modes of the localization service.
 */
public enum LocalizationMode{
    /**
     * Renaming a constant changes its name() and valueOf() string.
     */
    SLEEPING,
    CONTINOUSLOCALIZATION
}
