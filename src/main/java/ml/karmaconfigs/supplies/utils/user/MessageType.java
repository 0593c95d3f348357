/*
 * Picks how User.send delivers text: colored chat message, or actionbar bar that may persist.
 */
package ml.karmaconfigs.supplies.utils.user;

public enum MessageType {
    CHAT,
    ACTIONBAR
}
