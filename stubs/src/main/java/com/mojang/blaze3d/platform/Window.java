// Stand-in for Minecraft's Window, not the game's code: a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_85445_() { // getGuiScaledWidth
        return width;
    }

    public int m_85446_() { // getGuiScaledHeight
        return height;
    }
}
