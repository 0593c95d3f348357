/*
 * Captures chat input for the supply and crate editors. For players whose editor type expects
 * text, the message is cancelled and passed to handle in a task scheduled on the server thread,
 * since this chat event may fire off it. Typing "cancel" ends input and reopens the editor. Crate
 * names are applied directly, while supply input renames the supply, collects lore lines across
 * several messages, sets a price or confirms inventory contents. Pending lore lines are kept per
 * player in a static map until they are confirmed or cancelled.
 */
package ml.karmaconfigs.supplies.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.utils.crateeditor.CrateEditor;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.supplyeditor.EditorMain;
import ml.karmaconfigs.supplies.utils.supplyeditor.StaticInventoryEditor;
import ml.karmaconfigs.supplies.utils.user.EditorType;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.User;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Editors chat input listener
 */
public final class ChatListener implements Listener, Supplies {

    /**
     * Lore lines typed so far by each player in LORE mode; the list is created on the first line
     * and dropped on confirm or cancel.
     */
    private final static HashMap<UUID, List<String>> lore_lines = new HashMap<>();

    /**
     * Take the chat message as editor input
     *
     * @param e the chat event
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public final void onChat(final AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        User user = new User(player);
        EditorType type = user.getEditorType();

        // Any other editor type, NONE included, leaves the message alone as normal chat.
        switch (type) {
            case SUPPLY_NAME:
            case LORE:
            case PRICE:
            case CONTENTS:
            case CRATE_NAME:
                e.setCancelled(true);

                String message = e.getMessage();
                // Player, user, type and message are captured when the chat arrives and used later
                // by the scheduled task.
                plugin.getServer().getScheduler().runTask(plugin, () -> handle(player, user, type, message));
                break;
        }
    }

    /**
     * Handle the editor input
     *
     * @param player the player
     * @param user the player user
     * @param type the player editor type
     * @param message the input
     */
    private static void handle(final Player player, final User user, final EditorType type, final String message) {
        Messages msg = new Messages();

        // Cancel works in every mode and drops any pending lore lines before reopening the editor.
        if (message.equalsIgnoreCase("cancel")) {
            lore_lines.remove(player.getUniqueId());
            reopen(user, type);
            return;
        }

        // The editor type is reset before the null check, so chat capture ends even when no crate
        // editor is found.
        if (type.equals(EditorType.CRATE_NAME)) {
            CrateEditor crate_editor = user.getCrateEditor();
            user.setEditor(EditorType.NONE);

            if (crate_editor != null) {
                crate_editor.getCrate().setName(message);
                // The name is stored on the crate first; the editor view is then refreshed and
                // reopened with it.
                crate_editor.updateName();
                crate_editor.loadEditor();

                player.openInventory(crate_editor.getInventory());
            }
            return;
        }

        EditorMain editor = user.getEditor();
        // Without a supply editor there is nothing to apply the input to, so input mode simply
        // ends.
        if (editor == null) {
            user.setEditor(EditorType.NONE);
            return;
        }
        Supply supply = editor.getSupply();

        switch (type) {
            case SUPPLY_NAME:
                // Built only to test whether the new name is taken; on a clash the player stays in
                // name mode and can type another name.
                Supply renamed = new Supply(message);

                if (renamed.exists()) {
                    user.send(MessageType.CHAT, msg.prefix() + msg.supplyAlreadyExists(renamed), false);
                } else {
                    user.setEditor(EditorType.NONE);
                    supply.saveName(message);
                }
                break;
            case LORE:
                // The list lives across messages, so each plain message adds one line until
                // confirm or cancel.
                List<String> lines = lore_lines.computeIfAbsent(player.getUniqueId(), (uuid) -> new ArrayList<>());

                // check only echoes the pending lines back and leaves them unchanged.
                if (message.equalsIgnoreCase("check")) {
                    for (String line : lines)
                        user.send(MessageType.CHAT, line, false);
                } else if (message.equalsIgnoreCase("confirm")) {
                    supply.setLore(lines);
                    lore_lines.remove(player.getUniqueId());
                    reopen(user, type);
                } else {
                    lines.add(message);
                    user.send(MessageType.CHAT, msg.prefix() + msg.newLine(message), false);
                }
                break;
            case PRICE:
                // Accepts digits with an optional fraction, e.g. "50" or "12.5"; "-3", ".5" and
                // "1e3" fail, and price mode stays on for another try.
                if (message.matches("\\d+(\\.\\d+)?")) {
                    supply.setPrice(Double.parseDouble(message));
                    reopen(user, type);
                } else {
                    user.send(MessageType.CHAT, msg.prefix() + msg.invalidPrice(), false);
                }
                break;
            case CONTENTS:
                // Words other than open and confirm are ignored, as is all input while the
                // inventory editor is null, leaving contents mode on.
                StaticInventoryEditor inv_editor = editor.getEditor(player);

                if (inv_editor != null) {
                    if (message.equalsIgnoreCase("open")) {
                        player.openInventory(inv_editor.getInventory());
                    } else if (message.equalsIgnoreCase("confirm")) {
                        supply.setContents(inv_editor.getInventory());
                        reopen(user, type);
                    }
                }
                break;
        }
    }

    /**
     * End the editor input and open
     * the editor again
     *
     * @param user the user
     * @param type the user editor type
     */
    private static void reopen(final User user, final EditorType type) {
        // Clearing the editor type ends chat capture before the matching editor is reopened on its
        // crate or supply.
        user.setEditor(EditorType.NONE);

        if (type.equals(EditorType.CRATE_NAME)) {
            CrateEditor crate_editor = user.getCrateEditor();
            if (crate_editor != null)
                user.openEditor(crate_editor.getCrate());
        } else {
            EditorMain editor = user.getEditor();
            if (editor != null)
                user.openEditor(editor.getSupply());
        }
    }
}
