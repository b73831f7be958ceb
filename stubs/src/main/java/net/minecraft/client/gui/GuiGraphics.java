// Stand-in for Minecraft's GuiGraphics, not the game's code: the renderer is not rebuilt,
// each call is kept as one line of text so that the frame can be read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> lines = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    /**
     * Ignores the pose; the game's fill and text follow it.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { // fill
        lines.add(String.format("fill %d,%d %d,%d #%08X", x1, y1, x2, y2, argb));
    }

    public void m_280488_(Font font, String text, int x, int y, int rgb) { // drawString
        lines.add(String.format("text %d,%d #%06X %s", x, y, rgb, text));
    }

    public void m_280480_(ItemStack stack, int x, int y) { // renderItem
        lines.add("item " + pose.x(x) + "," + pose.y(y) + " x" + pose.scale() + " " + stack.item().id());
    }

    public PoseStack m_280168_() { // pose
        return pose;
    }
}
