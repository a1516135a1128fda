// Stand-in server: a player profile (unique id, name, skin texture).
package org.bukkit.craftbukkit.profile;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class CraftPlayerProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private Textures textures = new Textures();

    public CraftPlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures newTextures) {
        textures = new Textures();
        if (newTextures != null) {
            textures.setSkin(newTextures.getSkin());
        }
    }

    public CraftPlayerProfile copy() {
        CraftPlayerProfile copy = new CraftPlayerProfile(uniqueId, name);
        copy.setTextures(textures);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftPlayerProfile)) {
            return false;
        }
        CraftPlayerProfile other = (CraftPlayerProfile) o;
        return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name)
                && Objects.equals(textures.skinText(), other.textures.skinText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures.skinText());
    }

    private static final class Textures implements PlayerTextures {
        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            skin = skinUrl;
        }

        // URL.equals would resolve host names; compare the text instead.
        String skinText() {
            return skin == null ? null : skin.toExternalForm();
        }
    }
}
