// Stand-in for Minecraft's Options, not the game's code.
package net.minecraft.client;

public class Options {
    public boolean f_92063_; // hideGui: F1 hides the HUD
}
