package ml.karmaconfigs.supplies.utils.user;

/**
 * Opened editor of the player
 */
public enum EditorType {
    SUPPLY_NAME,
    LORE,
    PRICE,
    CONTENTS,

    CRATE_NAME,
    CRATE_SUPPLY,
    CRATE_BROTHER,

    /**
     * Default returned by User.getEditorType when no editor type has been set for the player.
     */
    NONE
}
