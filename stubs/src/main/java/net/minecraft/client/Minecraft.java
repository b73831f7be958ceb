// Stand-in for Minecraft's client class, not the game's code: one client whose world is joined by hand.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_; // player
    public ClientLevel f_91073_; // level
    public MultiPlayerGameMode f_91072_; // gameMode
    public final Options f_91066_ = new Options(); // options
    public final Font f_91062_ = new Font(); // font
    public final List<String> chat = new ArrayList<>();
    private final Window window = new Window(427, 240);

    public static Minecraft m_91087_() { // getInstance
        return INSTANCE;
    }

    public Window m_91268_() { // getWindow
        return window;
    }
}
