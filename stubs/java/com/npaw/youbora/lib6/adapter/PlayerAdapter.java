// Stand-in for the Youbora (NPAW) analytics library (not served by any registry): an adapter hands player events to its plugin.
package com.npaw.youbora.lib6.adapter;

import androidx.annotation.Nullable;

import com.npaw.youbora.lib6.plugin.Plugin;

public class PlayerAdapter<PlayerT> {

    private final PlayerT player;
    @Nullable private Plugin plugin;

    public PlayerAdapter(PlayerT player) {
        this.player = player;
    }

    public PlayerT getPlayer() {
        return player;
    }

    /** Called by {@link Plugin#setAdapter} and {@link Plugin#removeAdapter}. */
    public void setPlugin(@Nullable Plugin plugin) {
        this.plugin = plugin;
    }

    /** Reports a player error to the plugin this adapter is attached to, if any. */
    public void fireError(@Nullable String message, @Nullable String code) {
        if (plugin != null) {
            plugin.onAdapterError(message, code);
        }
    }
}
