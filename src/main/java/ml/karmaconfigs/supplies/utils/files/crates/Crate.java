package ml.karmaconfigs.supplies.utils.files.crates;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import ml.karmaconfigs.supplies.Supplies;
import ml.karmaconfigs.supplies.shaded.karmapi.common.karmafile.KarmaFile;
import ml.karmaconfigs.supplies.shaded.karmapi.common.utils.FileUtilities;
import ml.karmaconfigs.supplies.utils.HoloManager;
import ml.karmaconfigs.supplies.utils.files.Supply;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a supply crate
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public final class Crate implements Supplies {

    private Location crate_loc = null;
    private KarmaFile crateFile = null;

    /**
     * Initialize the crate
     *
     * @param crate_location the crate location
     * @param already_exists if the crate should be associated to previous data files or not
     * @throws CrateNotFoundException if already_exists = true and the crate doesn't exists
     */
    public Crate(final Location crate_location, final boolean already_exists) throws CrateNotFoundException {
        // The serialized form "world;x;y;z" is the key both constructors match on, so it must stay
        // in step with the split(";") parsing in the ID constructor.
        String loc_serialized = crate_location.getWorld().getName() + ";" + crate_location.getX() + ";" + crate_location.getY() + ";" + crate_location.getZ();

        if (!already_exists) {
            KarmaFile idFile = new KarmaFile(new File(FileUtilities.getServerFolder() + File.separator + "cache" + File.separator + "supplies", "crates_id.ds"));
            idFile.setBroadcastOptions(false, false);

            if (!idFile.exists())
                idFile.create();

            crate_loc = crate_location;
            // The counter only ever grows and nothing here lowers it, so destroyed crates leave
            // gaps and IDs are not reused; the first crate gets ID 1.
            int cratesAmount = idFile.getInt("amount", 0);
            cratesAmount++;
            idFile.set("amount", cratesAmount);

            // For example, crate 3 in world "w" at 1.0, 64.0, 2.0 gives
            // "Crate#3{Location:w;1.0;64.0;2.0}", which is then Base64 encoded into the file name.
            String baseName = "Crate#" + cratesAmount + "{" +
                    "Location:" + loc_serialized +
                    "}";

            String name = Base64.getEncoder().encodeToString(baseName.getBytes(StandardCharsets.UTF_8));

            // getName decodes this file name back, so the encoding and the "Crate#" prefix must
            // stay in step with it.
            crateFile = new KarmaFile(Supplies.plugin, name + ".crate", "crates");
            // Defaults are written only for a fresh file, so a file that already has this name
            // keeps its stored ID, location and name.
            if (!crateFile.exists()) {
                crateFile.create();
                crateFile.set("ID", cratesAmount);
                crateFile.set("Location", loc_serialized);
                setName("&8Crate#&3" + cratesAmount);
            }

            HoloManager.addCrate(this);
        } else {
            File cratesDir = new File(Supplies.plugin.getDataFolder(), "crates");
            File[] crates = cratesDir.listFiles();

            if (crates != null) {
                // Every file is scanned with no break, so if two files share a location the last
                // one listed wins.
                for (File file : crates) {
                    if (file.isFile()) {
                        KarmaFile crate = new KarmaFile(Supplies.plugin, file.getName(), "crates");
                        String file_location = crate.getString("Location", "");

                        if (file_location.equals(loc_serialized)) {
                            crate_loc = crate_location;
                            crateFile = crate;
                        }
                    }
                }
            }
        }

        // Reached in either branch, so a location with no crate file ends here when already_exists
        // is true.
        if (crate_loc == null || crateFile == null)
            throw new CrateNotFoundException(crate_location);
    }

    /**
     * Initialize the crate
     * <p>
     * This will load the crate
     * </p>
     *
     * @param crate_id the crate ID
     * @throws CrateNotFoundException if a crate with the
     *                                specified id wasn't found
     */
    public Crate(final int crate_id) throws CrateNotFoundException {
        File cratesDir = new File(Supplies.plugin.getDataFolder(), "crates");
        File[] crates = cratesDir.listFiles();

        if (crates != null) {
            for (File file : crates) {
                if (file.isFile()) {
                    KarmaFile crate = new KarmaFile(Supplies.plugin, file.getName(), "crates");
                    // A file with no ID reads as 0, so asking for ID 0 can match such a file.
                    int file_id = crate.getInt("ID", 0);

                    if (file_id == crate_id) {
                        String[] loc_data = crate.getString("Location", "").split(";");

                        // A malformed location string or an unloaded world leaves this file
                        // unmatched, and the scan goes on.
                        try {
                            World world = Supplies.plugin.getServer().getWorld(loc_data[0]);
                            if (world != null) {
                                double x = Double.parseDouble(loc_data[1]);
                                double y = Double.parseDouble(loc_data[2]);
                                double z = Double.parseDouble(loc_data[3]);

                                crate_loc = new Location(world, x, y, z);
                                crateFile = crate;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }

        if (crate_loc == null || crateFile == null)
            throw new CrateNotFoundException(crate_id);
    }

    /**
     * Set the crate name
     *
     * @param name the crate name
     */
    public final void setName(final String name) {
        // The "&u" replacement must run before the "&" one, otherwise "&u" would become
        // "-color-u".
        crateFile.set("Name", name.replace("&u", "-random-").replace("&", "-color-"));
    }

    /**
     * Set the crate owning supply
     *
     * @param supply the crate owning supply
     */
    public final void setOwningSupply(final Supply supply) {
        crateFile.set("Owner", supply.getUniqueId().toString());
    }

    /**
     * Destroy the crate
     */
    public final void destroy() {
        // When deletion fails, the crate retries itself every 5 seconds on a fresh Timer with no
        // retry limit, and getMain().delBrother runs again on each attempt.
        try {
            if (getMain() != null)
                getMain().delBrother(this);

            Files.delete(crateFile.getFile().toPath());
            HoloManager.removeCrate(this);
        } catch (Throwable ex) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //Ensure the crate has been destroyed!
                    timer.cancel();
                    destroy();
                }
            }, 5000);
        }
    }

    /**
     * Set the main crate for this crate instance
     * <p>
     * A brother crate only have one main crate!
     * </p>
     *
     * @param crate the crate
     */
    public final void setMain(final Crate crate) {
        if (crate != null) {
            crateFile.set("Main", crate.getId());
        } else {
            crateFile.set("Main", -1);
        }
    }

    /**
     * Register a crate as crate brother
     *
     * @param brother the crate brother
     */
    public final void addBrother(final Crate brother) {
        // Ids are kept whether they were stored as integers or, after delBrother wrote the list,
        // as their decimal text.
        List<?> brothers = crateFile.getList("Brothers", new Object[0]);
        List<Integer> brother_ids = new ArrayList<>();

        for (Object obj : brothers) {
            if (obj instanceof Integer || obj instanceof String) {
                brother_ids.add(Integer.parseInt(obj.toString()));
            }
        }

        if (!brother_ids.contains(brother.getId())) {
            brother_ids.add(brother.getId());
            crateFile.set("Brothers", brother_ids);
        }
    }

    /**
     * Remove the brother crate
     *
     * @param brother the brother crate
     */
    public final void delBrother(final Crate brother) {
        // IDs are compared as strings here, while addBrother stores integers, so this relies on
        // getStringList turning them into their decimal text.
        List<String> brothers = crateFile.getStringList("Brothers", new String[0]);
        if (brothers.contains(String.valueOf(brother.getId()))) {
            brother.setMain(null);
            brothers.remove(String.valueOf(brother.getId()));
            crateFile.set("Brothers", brothers);
        }
    }

    /**
     * Delete the current main crate brother
     * <p>
     * If current crate doesn't has a main crate,
     * that is, it is main crate, this will
     * do nothing.
     * </p>
     */
    public final void delBrother() {
        // Clears the link on both sides, so the main's list and this crate's "Main" stay
        // consistent.
        if (getMain() != null) {
            Crate main = getMain();
            main.delBrother(this);

            setMain(null);
        }
    }

    /**
     * Check if the crate has brothers
     *
     * @return if this crate has brothers crates
     */
    public final boolean hasBrothers() {
        if (getMain() != null) {
            return true;
        } else {
            Set<Crate> brothers = getBrothers(getId());
            return !brothers.isEmpty();
        }
    }

    /**
     * Check if the provided crate is brother
     *
     * @param crate the crate to check
     * @return if the crate is a brother
     */
    public final boolean isBrother(final Crate crate) {
        // A main crate answers from its own list, while a brother defers to its main, so all
        // brothers of one main share a single list.
        if (getMain() == null) {
            List<String> brothers = crateFile.getStringList("Brothers", new String[0]);
            List<Integer> brother_ids = new ArrayList<>();

            for (String brotherId : brothers) {
                brother_ids.add(Integer.parseInt(brotherId));
            }

            return brother_ids.contains(crate.getId());
        } else {
            if (getMain().getId() != crate.getId()) {
                return getMain().isBrother(crate);
            } else {
                // A brother counts its main as a brother too.
                return true;
            }
        }
    }

    /**
     * Get the crate ID
     *
     * @return the crate ID
     */
    public final int getId() {
        // Returns 0 when the ID key is absent.
        return crateFile.getInt("ID", 0);
    }

    /**
     * Get the crate name
     *
     * @return the crate name
     */
    public final String getName() {
        // The default name is derived from the Base64 file name, for example "Crate#3{...}"
        // becomes "-color-8Crate#-color-3 3" style text holding the same "-color-" markers that
        // setName writes.
        String def = new String(Base64.getDecoder().decode(crateFile.getFile().getName().replace(".crate", "")));
        def = def.split("\\{")[0].replace("Crate#", "-color-8Crate#-color-3");

        return crateFile.getString("Name", def);
    }

    /**
     * Get the crate owning supply
     *
     * @return the crate owning supply
     */
    public final Supply getOwningSupply() {
        if (getMain() == null) {
            String owner = crateFile.getString("Owner", "");

            try {
                UUID uuid = UUID.fromString(owner);
                return Supply.external.byUUID(uuid.toString());
            } catch (Throwable ex) {
                return null;
            }
        } else {
            return getMain().getOwningSupply();
        }
    }

    /**
     * Get the crate main
     * <p>
     * This may not return the main crate,
     * because this crate may be the main crate.
     * </p>
     *
     * @return the brothers main crate
     */
    @Nullable
    public final Crate getMain() {
        // Each call rescans the whole crates folder; a value of -1, or an ID with no file, gives
        // null.
        int mainId = crateFile.getInt("Main", -1);

        try {
            return new Crate(mainId);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Get the registered brothers for this crate
     *
     * @param ignore the crate id to ignore
     * @return the registered brothers
     */
    public final Set<Crate> getBrothers(final int ignore) {
        // The result includes the main crate itself unless its ID is the one ignored; a brother
        // asks its main and passes its own ID as the one to ignore.
        if (getMain() == null) {
            List<String> brothers = crateFile.getStringList("Brothers", new String[0]);
            List<Integer> brother_ids = new ArrayList<>();

            for (String brotherId : brothers) {
                int id = Integer.parseInt(brotherId);
                if (id != ignore) {
                    brother_ids.add(id);
                }
            }

            Set<Crate> crates = new HashSet<>();

            for (int id : brother_ids) {
                try {
                    Crate crate = new Crate(id);
                    crates.add(crate);
                } catch (Throwable ex) {
                    // A brother whose file or world is gone is logged and left out, so the set can
                    // be smaller than the stored list.
                    ex.printStackTrace();
                }
            }

            if (getId() != ignore)
                crates.add(this);

            return crates;
        } else {
            return getMain().getBrothers(getId());
        }
    }

    /**
     * Get the crate location
     *
     * @return the crate location
     */
    public final Location getLocation() {
        return crate_loc;
    }

    public interface manager {

        /**
         * Get all the created crates in the server
         *
         * @return all created crates
         */
        static Set<Crate> getCrates() {
            Set<Crate> crates = new HashSet<>();
            File cratesDir = new File(Supplies.plugin.getDataFolder(), "crates");
            File[] files = cratesDir.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        KarmaFile crateFile = new KarmaFile(Supplies.plugin, file.getName(), "crates");

                        // Only files with an ID are loaded; a crate that fails to load, for
                        // example because its world is not loaded, is silently skipped.
                        if (crateFile.isSet("ID")) {
                            try {
                                Crate crate = new Crate(crateFile.getInt("ID", 0));
                                crates.add(crate);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }

            return crates;
        }
    }
}
