// Stand-in game client, not the game's code: it loads one @Mod class, joins a world and plays lines
// from standard input, printing the chat and each frame's draw calls.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

public class Main {
    // The GUI's overlays (hotbar, health, food, chat and the rest), each followed by its own Post event
    private static final int OVERLAYS = 20;
    private static final Pattern SCOREBOARD_SET = Pattern.compile("/scoreboard players set (\\S+) (\\S+) (-?\\d+)");

    public static void main(String[] args) throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        Class<?> modClass = Class.forName(args[0]);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(args[0] + " has no @Mod");
        modClass.getConstructor().newInstance();
        joinWorld(mc);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            Matcher score = SCOREBOARD_SET.matcher(line);
            if (score.matches()) {
                mc.f_91073_.m_6188_().setScore(score.group(1), score.group(2), Integer.parseInt(score.group(3)));
            } else if (!line.isEmpty() && !MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.m_237113_(line)))) {
                mc.chat.add(line);
            }
            ticks(20);
            mc.chat.forEach(message -> System.out.println("[chat] " + message));
            mc.chat.clear();
            System.out.println("-- frame --");
            frame().forEach(System.out::println);
        }
    }

    // Runs client ticks, each a START and an END phase
    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    // Renders one frame of the GUI, an overlay Post event after each overlay and one Post after them all,
    // and returns its draw calls
    public static List<String> frame() {
        GuiGraphics graphics = new GuiGraphics();
        // Only Post events are posted; Forge also posts a Pre before each overlay and the GUI.
        for (int i = 0; i < OVERLAYS; i++) MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics));
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics.lines;
    }

    // A local player named Dev at 0, 64, 0 in a survival overworld, with an empty scoreboard
    public static void joinWorld(Minecraft mc) {
        mc.f_91074_ = new LocalPlayer("Dev");
        mc.f_91074_.y = 64;
        mc.f_91073_ = new ClientLevel(new ResourceKey(ResourceLocation.m_135820_("minecraft:overworld")));
        mc.f_91072_ = new MultiPlayerGameMode();
    }
}
