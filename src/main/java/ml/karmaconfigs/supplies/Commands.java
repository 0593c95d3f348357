/*
 * Handles every /supplies subcommand, splitting first on whether the sender is a player or the
 * console and then on the lowercased first argument. Player subcommands reply through a User
 * wrapper and can open shop, backpack or editor inventories; most of them check a supplies_*
 * permission before acting. Console subcommands reply through Console, check no permissions, and
 * must name a target player for give and key. Flares and crate keys are stored through UserData,
 * which also works for offline players found by NameDatabase, and an online target also gets a
 * chat notice. Supplies are looked up or created by name, crates by integer id, and random drop
 * locations come from the Cache manager.
 */
package ml.karmaconfigs.supplies;

import java.util.ArrayList;
import java.util.List;

import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.Sound;
import ml.karmaconfigs.supplies.shaded.karmapi.bukkit.soundutil.SoundPlayer;
import ml.karmaconfigs.supplies.shaded.karmapi.common.Console;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.StringUtils;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.enums.Level;
import ml.karmaconfigs.supplies.utils.files.Cache;
import ml.karmaconfigs.supplies.utils.files.Configuration;
import ml.karmaconfigs.supplies.utils.files.Messages;
import ml.karmaconfigs.supplies.utils.files.Supply;
import ml.karmaconfigs.supplies.utils.files.crates.Crate;
import ml.karmaconfigs.supplies.utils.files.crates.CrateNotFoundException;
import ml.karmaconfigs.supplies.utils.inventories.SupplyBackpackInventory;
import ml.karmaconfigs.supplies.utils.inventories.SupplyShopInventory;
import ml.karmaconfigs.supplies.utils.user.MessageType;
import ml.karmaconfigs.supplies.utils.user.NameDatabase;
import ml.karmaconfigs.supplies.utils.user.User;
import ml.karmaconfigs.supplies.utils.user.UserData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Command executor for the supplies command. The plugin handle and the supplies_* permission
 * values used below are not declared here, so they come from the implemented Supplies interface.
 */
public final class Commands implements CommandExecutor, Supplies {

    /**
     * Dispatches one invocation. A fresh Messages is built for each call, and its prefix starts
     * nearly every reply. When the sender is a Player, replies, permission checks and inventories
     * target that player; otherwise the console branch runs. Always returns true, so Bukkit never
     * falls back to printing the usage text from the plugin descriptor.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        Messages messages = new Messages();

        if (sender instanceof Player) {
            Player player = (Player) sender;
            // User wraps the player for chat output, opening the editor and the crate selection
            // flag; every send here passes false as its last argument.
            User user = new User(player);

            // With no arguments there is nothing to dispatch, so the insufficient-arguments
            // message is the only reply.
            if (args.length == 0) {
                user.send(MessageType.CHAT, messages.prefix() + messages.insufficientArguments(), false);
            } else {
                String main_cmd = args[0];

                // The subcommand is lowercased before matching, so "/supplies RELOAD" and
                // "/supplies reload" take the same branch. Anything unmatched reaches the default
                // unknown-argument reply.
                switch (main_cmd.toLowerCase()) {
                    case "help":
                        // Without a second argument, the full command list is printed between two
                        // divider lines. It lists nine subcommands and leaves out flares.
                        if (args.length == 1) {
                            user.send(MessageType.CHAT, "&0&m---------------------",false);
                            user.send(MessageType.CHAT, " ", false);
                            user.send(MessageType.CHAT,"&7/[command] &f[arg] &b[sub_args...]",false);
                            user.send(MessageType.CHAT, " ", false);
                            user.send(MessageType.CHAT,"&7/supplies help &f[arg] &3&l&m-&r &bShows this", false);
                            user.send(MessageType.CHAT,"&7/supplies reload &3&l&m-&r &bReload plugin files", false);
                            user.send(MessageType.CHAT,"&7/supplies buy &3&l&m-&r &bOpens supply buy GUI",false);
                            user.send(MessageType.CHAT,"&7/supplies give &f<name> &3&l&m-&r &bGives yourself a supply",false);
                            user.send(MessageType.CHAT,"&7/supplies key &f<id> &3&l&m-&r &bGives yourself a crate key",false);
                            user.send(MessageType.CHAT,"&7/supplies create &f<name> &3&l&m-&r &bCreates a supply",false);
                            user.send(MessageType.CHAT,"&7/supplies edit &f<name> &3&l&m-&r &bEdits a supply",false);
                            user.send(MessageType.CHAT,"&7/supplies crate &3&l&m-&r &bStarts the crate selection",false);
                            user.send(MessageType.CHAT,"&7/supplies destroyall &3&l&m-&r &bRemoves all the random supplies",false);
                            user.send(MessageType.CHAT, " ", false);
                            user.send(MessageType.CHAT, "&0&m---------------------",false);
                        } else {
                            String sub_arg = args[1];
                            // Unlike the subcommand, the help topic is matched exactly as typed.
                            // So "/supplies help Give" falls through to the default and reports
                            // "Give" as an unknown argument. Arguments after the topic are
                            // ignored.
                            switch (sub_arg) {
                                case "help":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies help &b[arg] &3&l&m-&r &7Provides a list of commands and their usage", false);
                                    break;
                                case "reload":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies reload &3&l&m-&r &7Reload plugin files and random drop system", false);
                                    break;
                                case "buy":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies buy &3&l&m-&r &7Opens a GUI with all the supplies in where you can buy them", false);
                                    break;
                                case "give":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies give &b<name> &3&l&m-&r &7Gives yourself a supply flare of the specified supply", false);
                                    break;
                                case "key":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies key &b<id> &3&lm-&r &7Gives yourself a crate key of the specified crate", false);
                                    break;
                                case "create":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies create &b<name> &3&l&m-&r &7Creates a new supply with the specified name", false);
                                    break;
                                case "edit":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies edit &b<name> &3&l&m-&r &7Open the supply editor for the specified supply", false);
                                    break;
                                case "crate":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies crate &3&l&m-&r &7Starts the crate selection mode", false);
                                    break;
                                case "destroyall":
                                    user.send(MessageType.CHAT,messages.prefix() + "&f/supplies destroyall &3&l&m-&r &7Removes all the random supplies", false);
                                    break;
                                default:
                                    // An unknown topic is echoed back through the unknownArg
                                    // message.
                                    user.send(MessageType.CHAT, messages.prefix() + messages.unknownArg(sub_arg), false);
                                    break;
                            }
                        }

                        break;
                    case "reload":
                        // Reload needs the supplies_reload permission and exactly one argument.
                        // With extra arguments the usage line is shown and nothing is reloaded.
                        if (player.hasPermission(supplies_reload)) {
                            if (args.length == 1) {
                                // The configuration and messages files are reloaded one after the
                                // other, each reporting its own success or failure. A failed
                                // configuration reload does not stop the messages reload.
                                if (Configuration.manager.reload()) {
                                    user.send(MessageType.CHAT, messages.prefix() + "&aConfiguration file reloaded", false);
                                } else {
                                    user.send(MessageType.CHAT, messages.prefix() + "&cCouldn't reload configuration file", false);
                                }

                                if (Messages.manager.reload()) {
                                    user.send(MessageType.CHAT, messages.prefix() + "&aMessages file reloaded", false);
                                } else {
                                    user.send(MessageType.CHAT, messages.prefix() + "&cCouldn't reload messages file", false);
                                }
                            } else {
                                user.send(MessageType.CHAT,messages.prefix() + "&f/supplies reload &3&l&m-&r &7Reload plugin files and random drop system", false);
                            }
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_reload), false);
                        }
                        break;
                    case "buy":
                        // Opens the supply shop for this player at its first page, index 0,
                        // passing false as the second constructor argument. No permission is
                        // checked for this subcommand.
                        SupplyShopInventory shop = new SupplyShopInventory(player, false);
                        shop.openPage(0);

                        // The villager sound is played to the buyer after the shop opens, with 5
                        // for both numeric arguments.
                        SoundPlayer eva = new SoundPlayer(plugin, Sound.ENTITY_VILLAGER_AMBIENT);
                        eva.playTo(player, 5D, 5D);
                        break;
                    case "flares":
                        // Opens the player's flare backpack at page 0 and then plays a horse armor
                        // sound. This subcommand has no permission check either.
                        SupplyBackpackInventory backpack = new SupplyBackpackInventory(player);
                        backpack.openPage(0);

                        SoundPlayer eha = new SoundPlayer(plugin, Sound.ENTITY_HORSE_ARMOR);
                        eha.playTo(player, 5D, 5D);
                        break;
                    case "give":
                        // Giving a flare needs supplies_give. With two arguments the flare goes to
                        // the sender, with three it goes to the named player, and any other count
                        // prints the usage line.
                        if (player.hasPermission(supplies_give)) {
                            if (args.length == 1) {
                                user.send(MessageType.CHAT, messages.prefix() + "&f/supplies give &b<name> [player] &3&l&m-&r &7Gives yourself|player a supply flare of the specified supply", false);
                                // This break leaves the whole give case, so no Supply is built
                                // when the name is missing.
                                break;
                            }

                            String name = args[1];
                            // The Supply is built from the raw name before its existence is known.
                            // Both argument counts below rely on exists() rather than on
                            // construction failing.
                            Supply supply = new Supply(name);

                            switch (args.length) {
                                case 2:
                                    if (supply.exists()) {
                                        // Example: "/supplies give Medic" with an existing Medic
                                        // supply adds one Medic flare to the sender's own data and
                                        // confirms it. A missing supply only produces the
                                        // not-exists message.
                                        user.getData().addFlare(supply);
                                        user.send(MessageType.CHAT, messages.prefix() + messages.receivedFlare(supply), false);
                                    } else {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.supplyNotExists(name), false);
                                    }
                                    break;
                                case 3:
                                    if (supply.exists()) {
                                        String tarName = args[2];
                                        // The target is resolved by name through NameDatabase and
                                        // may be an offline player. A null result means the name
                                        // is unknown, and the playerError reply is sent.
                                        OfflinePlayer tarPlayer = NameDatabase.retrieve(tarName);

                                        if (tarPlayer != null) {
                                            // UserData is built from the OfflinePlayer, so the
                                            // flare is stored even when the target is not online.
                                            UserData data = new UserData(tarPlayer);
                                            data.addFlare(supply);

                                            // getPlayer() is non-null only for an online target,
                                            // so only then does the receiver get a chat notice.
                                            // The sender gets the gaveFlare confirmation in either
                                            // case.
                                            if (tarPlayer.getPlayer() != null) {
                                                User target = new User(tarPlayer.getPlayer());
                                                target.send(MessageType.CHAT, messages.prefix() + messages.receivedFlare(supply), false);
                                            }

                                            user.send(MessageType.CHAT, messages.prefix() + messages.gaveFlare(supply, tarPlayer), false);
                                        } else {
                                            user.send(MessageType.CHAT, messages.prefix() + messages.playerError(tarName), false);
                                        }
                                    } else {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.supplyNotExists(name), false);
                                    }
                                    break;
                                default:
                                    // Four or more arguments land here. The usage text shows the
                                    // optional player argument, which the help list above does
                                    // not.
                                    user.send(MessageType.CHAT, messages.prefix() + "&f/supplies give &b<name> [player] &3&l&m-&r &7Gives yourself|player a supply flare of the specified supply", false);
                                    break;
                            }
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_give), false);
                        }
                        break;
                    case "key":
                        // Crate keys are guarded by the same supplies_give permission as flares.
                        // Two arguments give a key to the sender, three give it to a named player,
                        // and other counts print the key usage line.
                        if (player.hasPermission(supplies_give)) {
                            switch (args.length) {
                                case 2:
                                    try {
                                        // Integer.parseInt runs before the Crate is built. A
                                        // non-numeric id throws NumberFormatException and gets the
                                        // specify-id reply. A numeric id with no matching crate
                                        // throws CrateNotFoundException from the constructor.
                                        int id = Integer.parseInt(args[1]);
                                        Crate crate = new Crate(id);

                                        user.getData().addKey(crate);
                                        user.send(MessageType.CHAT, messages.prefix() + messages.receivedKey(crate), false);
                                    } catch (CrateNotFoundException ex) {
                                        // Parsing args[1] again here cannot fail, because this
                                        // exception only comes from the Crate constructor, which
                                        // runs after the id has parsed. Example: "/supplies key 7"
                                        // with no crate 7 reports crateNotFound(7), while
                                        // "/supplies key seven" reports specifyId.
                                        user.send(MessageType.CHAT, messages.prefix() + messages.crateNotFound(Integer.parseInt(args[1])), false);
                                    } catch (NumberFormatException ex) {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.specifyId(), false);
                                    }
                                    break;
                                case 3:
                                    try {
                                        int id = Integer.parseInt(args[1]);
                                        // The crate is resolved before the target name is looked
                                        // up, so an invalid id is reported even when the player
                                        // name is also unknown.
                                        Crate crate = new Crate(id);

                                        String tarName = args[2];
                                        OfflinePlayer tarPlayer = NameDatabase.retrieve(tarName);

                                        // As with flares, the key is stored through UserData for
                                        // online or offline targets. Only an online target gets
                                        // the chat notice.
                                        if (tarPlayer != null) {
                                            UserData data = new UserData(tarPlayer);
                                            data.addKey(crate);

                                            if (tarPlayer.getPlayer() != null) {
                                                User target = new User(tarPlayer.getPlayer());
                                                target.send(MessageType.CHAT, messages.prefix() + messages.receivedKey(crate), false);
                                            }

                                            user.send(MessageType.CHAT, messages.prefix() + messages.gaveKey(crate, tarPlayer), false);
                                        } else {
                                            user.send(MessageType.CHAT, messages.prefix() + messages.playerError(tarName), false);
                                        }
                                    } catch (CrateNotFoundException ex) {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.crateNotFound(Integer.parseInt(args[1])), false);
                                    } catch (NumberFormatException ex) {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.specifyId(), false);
                                    }
                                    break;
                                default:
                                    // Reached both when the id is missing and when four or more
                                    // arguments are given.
                                    user.send(MessageType.CHAT, messages.prefix() + "&f/supplies key &b<id> [player] &3&l&m-&r &7Gives yourself|player a crate key of the specified crate", false);
                                    break;
                            }
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_give), false);
                        }
                        break;
                    case "destroyall":
                        // Clearing random supplies needs supplies_destroyall. It takes no further
                        // arguments and ignores any that are given.
                        if (player.hasPermission(supplies_destroyall)) {
                            // Each random supply location listed by the cache is cleared and
                            // handed back to the cache for removal.
                            for (Location location : Cache.manager.getRandomLocations()) {
                                // The block is set to air before its location is deleted from the
                                // cache, so each listed location loses both its world block and
                                // its cached record.
                                location.getBlock().setType(Material.AIR);
                                Cache.manager.delRandomSupply(location);
                            }

                            // The confirmation is sent after the loop, even when the cache listed
                            // no locations.
                            user.send(MessageType.CHAT, messages.prefix() + messages.destroyAll(), false);
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_destroyall), false);
                        }
                        break;
                    case "create":
                        // Creation needs supplies_create and exactly two arguments. One argument
                        // asks for a name; more than two print the usage line.
                        if (player.hasPermission(supplies_create)) {
                            if (args.length == 1) {
                                user.send(MessageType.CHAT, messages.prefix() + messages.specifyName(), false);
                            } else if (args.length == 2) {
                                String name = args[1];
                                Supply supply = new Supply(name);

                                // An existing supply is never overwritten; the sender is only told
                                // that it already exists.
                                if (supply.exists()) {
                                    user.send(MessageType.CHAT, messages.prefix() + messages.supplyAlreadyExists(supply), false);
                                } else {
                                    // Name length is measured on the color-translated name and
                                    // must be 4 to 32 characters inclusive. Example: "abc" gives
                                    // length 3 and is rejected as too short, and a 33-character
                                    // name is rejected as too big. These breaks leave the create
                                    // case before anything is written.
                                    if (StringUtils.toColor(name).length() > 32) {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.nameTooBig(), false);

                                        break;
                                    } else if (StringUtils.toColor(name).length() < 4) {
                                        user.send(MessageType.CHAT, messages.prefix() + messages.nameTooShort(), false);

                                        break;
                                    }

                                    // The supply is created first, and its defaults are written
                                    // afterwards: a four-line lore whose first line is blank, a
                                    // price of 50, auto drop off, and an empty 54-slot contents
                                    // inventory.
                                    supply.create();

                                    List<String> lore = new ArrayList<>();
                                    lore.add(" ");
                                    lore.add("&bThis is the &7" + name + "&b supply.");
                                    lore.add("&bChange this lore by typing");
                                    // The edit hint shows the name with color codes stripped,
                                    // while the second lore line above uses the name as typed.
                                    lore.add("&7/supplies edit &f" + StringUtils.stripColor(name));
                                    supply.setLore(lore);
                                    supply.setPrice(50D);
                                    supply.setAutoDrop(false);
                                    // 54 slots is a six-row chest-sized inventory. A null holder
                                    // means it is not tied to any block or entity.
                                    supply.setContents(plugin.getServer().createInventory(null, 54));

                                    user.send(MessageType.CHAT, messages.prefix() + messages.supplyCreated(supply), false);
                                }
                            } else {
                                // Reached with three or more arguments. Each space-separated word
                                // is a separate argument, so a name containing spaces ends up
                                // here.
                                user.send(MessageType.CHAT, messages.prefix() + "&f/supplies create &b<name> &3&l&m-&r &7Creates a new supply with the specified name", false);
                            }
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_create), false);
                        }
                        break;
                    case "edit":
                        // Editing needs supplies_edit and exactly two arguments.
                        if (player.hasPermission(supplies_edit)) {
                            if (args.length == 1) {
                                user.send(MessageType.CHAT, messages.prefix() + messages.specifyName(), false);
                            } else if (args.length == 2) {
                                String name = args[1];
                                Supply supply = new Supply(name);

                                if (supply.exists()) {
                                    // Each supply acts as a one-editor lock. The editor opens when
                                    // nobody holds the supply or when the holder is this same
                                    // player, and the player is then recorded as the editor.
                                    if (supply.getEditor() == null) {
                                        user.openEditor(supply);
                                        supply.setEditing(player);
                                    } else {
                                        Player editor = supply.getEditor();

                                        // Players are compared by unique id rather than object
                                        // identity, so a different Player instance for the same
                                        // account still matches.
                                        if (editor.getUniqueId().equals(player.getUniqueId())) {
                                            user.openEditor(supply);
                                            supply.setEditing(player);
                                        } else {
                                            // Any other player is refused and told who is editing,
                                            // and the recorded editor stays unchanged.
                                            user.send(MessageType.CHAT, messages.prefix() + messages.supplyAlreadyEdited(supply, supply.getEditor()), false);
                                        }
                                    }
                                } else {
                                    user.send(MessageType.CHAT, messages.prefix() + messages.supplyNotExists(name), false);
                                }
                            } else {
                                user.send(MessageType.CHAT, messages.prefix() + "&f/supplies edit &b<name> &3&l&m-&r &7Open the supply editor for the specified supply", false);
                            }
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_edit), false);
                        }
                        break;
                    case "crate":
                        // Crate selection mode is a per-player toggle that needs supplies_crate.
                        if (player.hasPermission(supplies_crate)) {
                            // The reply is chosen from the state before toggling. A player not yet
                            // selecting gets the crate-mode message and is then switched on; the
                            // next call sends the out-of-mode message and switches off.
                            if (user.isSelectingCrate()) {
                                user.send(MessageType.CHAT, messages.prefix() + messages.outCrateMode(), false);
                            } else {
                                user.send(MessageType.CHAT, messages.prefix() + messages.crateMode(), false);
                            }
                            user.selectingCrate(!user.isSelectingCrate());
                        } else {
                            user.send(MessageType.CHAT, messages.prefix() + messages.permission(supplies_crate), false);
                        }
                        break;
                    default:
                        // The unknown-argument reply echoes the subcommand as the player typed it,
                        // not lowercased.
                        user.send(MessageType.CHAT, messages.prefix() + messages.unknownArg(main_cmd), false);
                        break;
                }
            }
        } else {
            // Console path. No permission checks are made anywhere in this branch, and subcommands
            // that need a player's inventory, editor or mode are refused further down.
            if (args.length == 0) {
                Console.send(messages.prefix() + messages.insufficientArguments());
            } else {
                String main_cmd = args[0];

                // Matching is lowercased as in the player branch. The help topic below is still
                // matched exactly as typed.
                switch (main_cmd.toLowerCase()) {
                    case "help":
                        if (args.length == 1) {
                            Console.send("&0&m---------------------");
                            Console.send(" ");
                            Console.send("&7/[command] &f[arg] &b[sub_args...]");
                            Console.send(" ");
                            Console.send("&7/supplies help &f[arg] &3&l&m-&r &bShows this");
                            Console.send("&7/supplies reload &3&l&m-&r &bReload plugin files");
                            Console.send("&7/supplies buy &3&l&m-&r &bOpens supply buy GUI");
                            Console.send("&7/supplies give &f<name> &3&l&m-&r &bGives yourself a supply");
                            Console.send("&7/supplies key &f<id> &3&l&m-&r &bGives yourself a crate key");
                            Console.send("&7/supplies create &f<name> &3&l&m-&r &bCreates a supply");
                            Console.send("&7/supplies edit &f<name> &3&l&m-&r &bEdits a supply");
                            Console.send("&7/supplies crate &3&l&m-&r &bStarts the crate selection");
                            Console.send("&7/supplies destroyall &3&l&m-&r &bRemoves all the random supplies");
                            Console.send(" ");
                            Console.send("&0&m---------------------");
                        } else {
                            String sub_arg = args[1];
                            // The topic texts mirror the player branch, including the give and key
                            // texts that say "yourself", even though console give and key require
                            // a target.
                            switch (sub_arg) {
                                case "help":
                                    Console.send(messages.prefix() + "&f/supplies help &b[arg] &3&l&m-&r &7Provides a list of commands and their usage");
                                    break;
                                case "reload":
                                    Console.send(messages.prefix() + "&f/supplies reload &3&l&m-&r &7Reload plugin files and random drop system");
                                    break;
                                case "buy":
                                    Console.send(messages.prefix() + "&f/supplies buy &3&l&m-&r &7Opens a GUI with all the supplies in where you can buy them");
                                    break;
                                case "give":
                                    Console.send(messages.prefix() + "&f/supplies give &b<name> &3&l&m-&r &7Gives yourself a supply flare of the specified supply");
                                    break;
                                case "key":
                                    Console.send(messages.prefix() + "&f/supplies key &b<id> &3&lm-&r &7Gives yourself a crate key of the specified crate");
                                    break;
                                case "create":
                                    Console.send(messages.prefix() + "&f/supplies create &b<name> &3&l&m-&r &7Creates a new supply with the specified name");
                                    break;
                                case "edit":
                                    Console.send(messages.prefix() + "&f/supplies edit &b<name> &3&l&m-&r &7Open the supply editor for the specified supply");
                                    break;
                                case "crate":
                                    Console.send(messages.prefix() + "&f/supplies crate &3&l&m-&r &7Starts the crate selection mode");
                                    break;
                                case "destroyall":
                                    Console.send(messages.prefix() + "&f/supplies destroyall &3&l&m-&r &7Removes all the random supplies");
                                    break;
                                default:
                                    Console.send(messages.prefix() + messages.unknownArg(sub_arg));
                                    break;
                            }
                        }

                        break;
                    case "reload":
                        // Console reload has no permission gate but, like the player version, runs
                        // only when no extra argument is given.
                        if (args.length == 1) {
                            if (Configuration.manager.reload()) {
                                Console.send(messages.prefix() + "&aConfiguration file reloaded");
                            } else {
                                Console.send(messages.prefix() + "&cCouldn't reload configuration file");
                            }

                            if (Messages.manager.reload()) {
                                Console.send(messages.prefix() + "&aMessages file reloaded");
                            } else {
                                Console.send(messages.prefix() + "&cCouldn't reload messages file");
                            }
                        } else {
                            Console.send(messages.prefix() + "&f/supplies reload &3&l&m-&r &7Reload plugin files and random drop system");
                        }
                        break;
                    case "give":
                        // Console give has no self-target form. One argument prints usage, exactly
                        // three give the flare, and any other count, two included, prints the
                        // usage line again.
                        if (args.length == 1) {
                            Console.send(messages.prefix() + "&f/supplies give &b<name> <player> &3&l&m-&r &7Gives player a supply flare of the specified supply");
                            break;
                        }

                        String name = args[1];
                        // As in the player branch, the Supply is built before the count check and
                        // goes unused when the count is wrong.
                        Supply supply = new Supply(name);

                        if (args.length == 3) {
                            if (supply.exists()) {
                                String tarName = args[2];
                                OfflinePlayer tarPlayer = NameDatabase.retrieve(tarName);

                                // The flare is stored through UserData even for offline targets,
                                // an online target is notified in chat, and the console receives
                                // the gaveFlare confirmation.
                                if (tarPlayer != null) {
                                    UserData data = new UserData(tarPlayer);
                                    data.addFlare(supply);

                                    if (tarPlayer.getPlayer() != null) {
                                        User target = new User(tarPlayer.getPlayer());
                                        target.send(MessageType.CHAT, messages.prefix() + messages.receivedFlare(supply), false);
                                    }

                                    Console.send(messages.prefix() + messages.gaveFlare(supply, tarPlayer));
                                } else {
                                    Console.send(messages.prefix() + messages.playerError(tarName));
                                }
                            } else {
                                Console.send(messages.prefix() + messages.supplyNotExists(name));
                            }
                        } else {
                            Console.send(messages.prefix() + "&f/supplies give &b<name> <player> &3&l&m-&r &7Gives player a supply flare of the specified supply");
                        }
                        break;
                    case "key":
                        // Console key needs exactly three arguments: id, then player name. A
                        // non-numeric id and an unknown crate map to the same replies as in the
                        // player branch, and the second parse in the crate-not-found handler
                        // cannot fail, for the same reason.
                        if (args.length == 3) {
                            try {
                                int id = Integer.parseInt(args[1]);
                                Crate crate = new Crate(id);

                                String tarName = args[2];
                                OfflinePlayer tarPlayer = NameDatabase.retrieve(tarName);

                                if (tarPlayer != null) {
                                    UserData data = new UserData(tarPlayer);
                                    data.addKey(crate);

                                    if (tarPlayer.getPlayer() != null) {
                                        User target = new User(tarPlayer.getPlayer());
                                        target.send(MessageType.CHAT, messages.prefix() + messages.receivedKey(crate), false);
                                    }

                                    Console.send(messages.prefix() + messages.gaveKey(crate, tarPlayer));
                                } else {
                                    Console.send(messages.prefix() + messages.playerError(tarName));
                                }
                            } catch (CrateNotFoundException ex) {
                                Console.send(messages.prefix() + messages.crateNotFound(Integer.parseInt(args[1])));
                            } catch (NumberFormatException ex) {
                                Console.send(messages.prefix() + messages.specifyId());
                            }
                        } else {
                            Console.send(messages.prefix() + "&f/supplies key &b<id> <player> &3&l&m-&r &7Gives player a crate key of the specified crate");
                        }
                        break;
                    case "destroyall":
                        // Each listed location is cleared by setting its block to air and
                        // removed from the cache.
                        for (Location location : Cache.manager.getRandomLocations()) {
                            location.getBlock().setType(Material.AIR);
                            Cache.manager.delRandomSupply(location);
                        }

                        // The console can clear every random supply without a permission check,
                        // and the confirmation is always sent.
                        Console.send(messages.prefix() + messages.destroyAll());
                        break;
                    // These five subcommands open inventories, edit supplies or toggle a
                    // per-player mode. The console instead gets a warning logged against the
                    // plugin rather than a prefixed reply.
                    case "buy":
                    case "create":
                    case "edit":
                    case "crate":
                    case "flares":
                        Console.send(plugin, "This command is not available for console!", Level.WARNING);
                        break;
                    default:
                        // Anything else, including an empty first argument, gets the
                        // unknown-argument reply with the text as typed.
                        Console.send(messages.prefix() + messages.unknownArg(main_cmd));
                        break;
                }
            }
        }

        return true;
    }
}
