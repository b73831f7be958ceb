/*
 * Runs HudMod end to end through the test client in Main. Each test builds the mod from a chosen
 * hud.json, joins the world, runs client ticks and reads one frame's draw calls as text. The
 * Minecraft instance and the event bus are static and shared by every test. So arrancar resets the
 * player, level, game mode, F1 flag and chat, and parar unregisters the last mod before another is
 * built; otherwise two mods would answer each event.
 */
package com.renronix.jsonhud;

import static net.minecraft.client.main.Main.frame;
import static net.minecraft.client.main.Main.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Drives HudMod as the game does; the working folder is target/run
class HudModTest {
    /**
     * This path is relative, so it resolves under the working folder; every test deletes or
     * rewrites the file before the mod is built.
     */
    private static final Path HUD_FILE = Paths.get("config", "hud.json");
    /**
     * The single client instance keeps its fields from test to test, which is why arrancar resets
     * them.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    private HudMod hud;
    /**
     * Counts this test's edits so that each write is stamped one second later than the one before.
     * JUnit makes a new instance per test, so the count restarts at 0.
     */
    private int ediciones = 0;

    // Builds the mod before any world is joined, from the given hud.json (none when null), then joins the world
    private void arrancar(String json) throws IOException {
        // Needed even with @AfterEach, because a test may call arrancar twice, as the first test
        // does.
        parar();
        // The mod is built with no player, level or game mode, as before joining a world;
        // joinWorld fills them in again afterwards.
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.f_91072_ = null;
        mc.f_91066_.f_92063_ = false;
        // Chat left over from an earlier test would otherwise be read by mc.chat.get(0).
        mc.chat.clear();
        Files.deleteIfExists(HUD_FILE);
        if (json != null) editar(json);
        // Nothing in this test registers the mod on the bus, so the tests rely on the constructor
        // doing it.
        hud = new HudMod();
        Main.joinWorld(mc);
    }

    @AfterEach
    void parar() {
        // The bus removes listeners by identity, so only this instance's handlers go.
        if (hud != null) MinecraftForge.EVENT_BUS.unregister(hud);
    }

    // Writes hud.json as a later edit would, with a newer modification time
    private void editar(String json) throws IOException {
        Files.createDirectories(HUD_FILE.getParent());
        Files.writeString(HUD_FILE, json);
        // Example: the second edit is stamped at now + 2000 ms, always later than the first, even
        // when both writes land within the same clock tick.
        Files.setLastModifiedTime(HUD_FILE, FileTime.fromMillis(System.currentTimeMillis() + 1000L * ++ediciones));
    }

    private boolean chat(String mensaje) {
        // Returns true when a listener cancelled the message; Main keeps cancelled messages out of
        // chat.
        return MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.m_237113_(mensaje)));
    }

    private static String bloque(String linea) {
        // The line is pasted raw, so it must hold no quote or backslash.
        return "{\"b\": {\"text\": \"" + linea + "\", \"position\": \"top-left\"}}";
    }

    @Test
    void arranqueEscribeElEjemploYLoMuestra() throws IOException {
        arrancar(null);
        assertTrue(Files.readString(HUD_FILE).contains("\"Example\""));
        ticks(2);
        // Expected box: the widest row, " Player: Dev", is 12 glyphs × 6 px = 72 px and ends at 30
        // + 72 = 102, so the box edge is 102 + 2 = 104. Rows step 9 px from y 20.
        assertEquals(List.of(
                "fill 18,18 104,49 #60000000",
                "item 20.0,19.5 x0.55 minecraft:diamond_helmet",
                "text 30,20 #FFFF00  Player: Dev",
                "item 20.0,28.5 x0.55 minecraft:golden_apple",
                "text 30,29 #FFFF00  Health: 20",
                "item 20.0,37.5 x0.55 minecraft:cooked_beef",
                "text 30,38 #FFFF00  Food: 20"), frame());

        // Starting again with a file already present must leave that file unchanged.
        arrancar(bloque("mine"));
        assertEquals(bloque("mine"), Files.readString(HUD_FILE));
    }

    @Test
    void placeholdersTomanSusValores() throws IOException {
        arrancar(bloque("$player_name$ $player_health$ $player_food$ $player_level$ $player_xp$ $player_gamemode$"
                + " $pos_x$ $pos_y$ $pos_z$ $player_world$ $score_kills$ $score_deaths$ $nope$"));
        ticks(2);
        assertEquals("text 20,20 #FFFFFF Dev 20 20 0 0 survival 0 64 0 Overworld 0 0 $nope$", frame().get(0));

        mc.f_91074_.health = 13.5f;
        mc.f_91074_.foodData.foodLevel = 7;
        mc.f_91074_.f_36078_ = 3;
        mc.f_91074_.f_36080_ = 0.25f;
        mc.f_91074_.x = 12.7;
        mc.f_91074_.z = -40;
        mc.f_91072_.gameType = GameType.CREATIVE;
        mc.f_91073_ = new ClientLevel(new ResourceKey(ResourceLocation.m_135820_("minecraft:the_nether")));
        mc.f_91073_.m_6188_().setScore("Otro", "kills", 9);
        mc.f_91073_.m_6188_().setScore("Dev", "kills", 5);
        ticks(2);
        // Expected values: health 13.5 shows as 13 and x 12.7 as 12, both cut to whole numbers. XP
        // progress 0.25 shows as 25. Kills shows Dev's 5, not Otro's 9. Deaths has no objective
        // and shows 0.
        assertEquals("text 20,20 #FFFFFF Dev 13 7 3 25 creative 12 64 -40 Nether 5 0 $nope$", frame().get(0));

        mc.f_91073_ = new ClientLevel(new ResourceKey(ResourceLocation.m_135820_("minecraft:the_end")));
        ticks(2);
        // A new ClientLevel brings an empty scoreboard, so kills drops back to 0.
        assertTrue(frame().get(0).contains(" End 0 0 "));
    }

    @Test
    void iconosYCodigosDeColor() throws IOException {
        arrancar(bloque("&aA $item:diamond$&lB $item:nope$C &cD $item:minecraft:apple$E"));
        ticks(2);
        // "A " is 12 px wide, so the diamond icon sits at 20 + 12 = 32 and B starts 10 px later,
        // at 42. Formats carry past icons: B keeps §a and adds §l. $item:diamond$ gets the
        // minecraft namespace.
        assertEquals(List.of(
                "text 20,20 #FFFFFF §aA ",
                "item 32.0,19.5 x0.55 minecraft:diamond",
                "text 42,20 #FFFFFF §a§lB ",
                "text 64,20 #FFFFFF §a§lC §cD ",
                "item 88.0,19.5 x0.55 minecraft:apple",
                "text 98,20 #FFFFFF §cE"), frame());
    }

    @Test
    void disposicionDeLosBloques() throws IOException {
        arrancar("""
                {
                  "a": {"text": "ab", "position": "top-left", "color": "red", "shadow": true},
                  "b": {"lines": ["ab", "cd"], "position": "TOP-LEFT", "color": "nonsense"},
                  "c": {"text": "ab"},
                  "d": {"text": "ab", "position": "top-right", "color": "Green", "translate": "offset-y:5"},
                  "e": {"text": "ab", "position": "left", "translate": "offset-x:-30"},
                  "f": {"text": "ab", "position": "right", "translate": "offset-x:100"},
                  "g": {"text": "ab", "position": "bottom-left", "visibility": "hidden"},
                  "h": {"position": "bottom-left"},
                  "i": {"text": "ab", "position": "bottom-left"},
                  "j": {"text": "ab", "position": "bottom", "translate": "offset-y:50"},
                  "k": {"text": "ab", "position": "bottom-right", "color": "gray"},
                  "l": {"text": "ab", "position": "bottom-left"}
                }""");
        ticks(2);
        // On the 427×240 screen, top-right gives 427 − 20 − 12 = 395. Offsets are expected to stop
        // 5 px inside the screen: right 395 + 100 clamps to 427 − 5 − 12 = 410, and bottom 211 +
        // 50 clamps to 240 − 5 − 9 = 226. Block c has no position and is expected to default to
        // top. The hidden block g and the textless block h draw nothing. A second bottom-left
        // block, l, stacks 13 px above i. Only the shadow block gets a fill.
        assertEquals(List.of(
                "fill 18,18 34,31 #60000000",
                "text 20,20 #FF0000 ab",
                "text 20,33 #FFFFFF ab",
                "text 20,42 #FFFFFF cd",
                "text 207,20 #FFFFFF ab",
                "text 395,25 #00FF00 ab",
                "text 5,120 #FFFFFF ab",
                "text 410,120 #FFFFFF ab",
                "text 20,211 #FFFFFF ab",
                "text 207,226 #FFFFFF ab",
                "text 395,211 #808080 ab",
                "text 20,198 #FFFFFF ab"), frame());
    }

    @Test
    void f1OcultaElHud() throws IOException {
        arrancar(null);
        ticks(2);
        // Set after ticking, so hiding must take effect when the frame is drawn.
        mc.f_91066_.f_92063_ = true;
        assertEquals(List.of(), frame());
    }

    @Test
    void recargaEnVivoYErrorDeSintaxis() throws IOException {
        arrancar(bloque("uno"));
        ticks(2);
        editar(bloque("dos"));
        // The edited text must appear within these 18 ticks.
        ticks(18);
        assertEquals(List.of("text 20,20 #FFFFFF dos"), frame());

        editar("{ \"b\": ");
        ticks(20);
        // The broken file must be reported in chat while the last good blocks keep drawing.
        assertTrue(mc.chat.get(0).startsWith("§cError de sintaxis"));
        assertEquals(List.of("text 20,20 #FFFFFF dos"), frame());
    }

    @Test
    void comandosRemotosAddSetRemove() throws IOException {
        arrancar("{}");
        // The fields are id, color, position and shadow, then the rest of the line as text with
        // its spaces kept. "HP: 20 ok" is 54 px, so the text sits at x = 427 − 20 − 54 = 353.
        assertTrue(chat("!jh add hp red top-right true HP: $player_health$ ok"));
        assertTrue(Files.readString(HUD_FILE).contains("\"HP: $player_health$ ok\""));
        ticks(2);
        assertEquals(List.of("fill 351,18 409,31 #60000000", "text 353,20 #FF0000 HP: 20 ok"), frame());

        chat("!jh set hp text Hola mundo");
        chat("!jh set hp color blue");
        chat("!jh set hp position top-left");
        chat("!jh set hp shadow false");
        ticks(2);
        assertEquals(List.of("text 20,20 #0000FF Hola mundo"), frame());

        chat("!jh set hp visibility hidden");
        ticks(2);
        assertEquals(List.of(), frame());
        assertTrue(Files.readString(HUD_FILE).contains("\"hidden\""));

        chat("!jh remove hp");
        assertFalse(Files.readString(HUD_FILE).contains("hp"));
    }

    @Test
    void mensajesQueNoCambianNada() throws IOException {
        arrancar(bloque("uno"));
        // Only a message that starts with !jh is taken; this one is not cancelled.
        assertFalse(chat("hello !jh add x red top true hi"));
        // Each of these malformed commands is still cancelled but must leave the file unchanged.
        assertTrue(chat("!jh add x red top true"));
        assertTrue(chat("!jh set nope color red"));
        assertTrue(chat("!jh remove"));
        assertEquals(bloque("uno"), Files.readString(HUD_FILE));
    }
}
