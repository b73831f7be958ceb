// Stand-in for Minecraft's Font, not the game's code: every glyph is 6 px wide.
package net.minecraft.client.gui;

public class Font {
    public int m_92895_(String text) { // width: a § and the code after it take no room
        int ancho = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else ancho += 6;
        }
        return ancho;
    }
}
