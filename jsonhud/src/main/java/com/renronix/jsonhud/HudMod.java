/*
 * Draws configurable text blocks on the game overlay from a JSON file of named blocks. Block lines
 * can mix live values, scoreboard scores, '&' formatting codes and inline item icons. The
 * constructor writes a sample file if none exists and parses the file into templates, and every 20
 * client ticks the file's modification time is checked and the file is reparsed on change. Every
 * second tick while a player exists, the templates are expanded against a fresh snapshot of
 * placeholder values into measured, segmented lines that replace the shared display list under its
 * lock. The render handler reads that list under the same lock to position and draw each block,
 * while "!jh" chat commands edit the JSON tree, save it and reparse it.
 */
package com.renronix.jsonhud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("jsonhud")
public class HudMod {
    /**
     * Resolved against the process working directory; hud.json under it is both the source read on
     * every reload and the target every chat edit overwrites.
     */
    private static final Path CONFIG_DIR = Paths.get("config");
    private static final Path HUD_FILE = CONFIG_DIR.resolve("hud.json");
    /**
     * Root object of the last file that parsed as a JSON object; chat commands mutate this tree in
     * place and serialise all of it back, so its contents, not the file's, decide what a save
     * writes.
     */
    private JsonObject hudConfig = new JsonObject();
    /**
     * Counts END-phase ticks; at 20 it triggers a modification-time check and resets, so the file
     * is polled even when no player exists.
     */
    private int tickCounter = 0;
    /**
     * With an interval of 2 the display list is rebuilt on every second qualifying tick; ticks
     * skipped for a missing player or the f_92063_ flag do not advance it.
     */
    private int textRefreshCounter = 0;
    /**
     * Milliseconds value seen at the last check. The constructor's load leaves it at 0, so the
     * first check after 20 ticks reloads the file again unless its time is exactly 0.
     */
    private long lastModified = 0;

    private static final int TEXT_REFRESH_INTERVAL_TICKS = 2;
    /**
     * Keyed by the name between dollar signs, e.g. $pos_x$ looks up "pos_x"; each supplier runs
     * once per refresh and returns a fallback string when no player or world exists.
     */
    private final Map<String, Supplier<String>> placeholders = new HashMap<>();

    /**
     * Parsed but unexpanded blocks; the list is also the lock, held while a reload rebuilds it and
     * while the refresh reads it.
     */
    private final List<PlantillaBloque> plantillaHud = new ArrayList<>();
    /**
     * Finished blocks the render handler draws; it is replaced wholesale under its own lock, so
     * the renderer sees the old set or the new one, never a partial one.
     */
    private final List<HudBloqueProcesado> bloquesAMostrar = new ArrayList<>(); 

    /**
     * \w excludes ':', so "$item:...$" tokens are not matched here and survive to the item pass;
     * "score_" names do match and are handled before the map lookup.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$(\\w+)\\$");
    /**
     * Only lowercase ids are recognised; "$item:Diamond$" stays in the line as literal text.
     */
    private static final Pattern ITEM_PATTERN = Pattern.compile("\\$item:([a-z0-9_:]+)\\$");

    /**
     * Widths from getAncho are summed to align right-aligned and centred blocks, and the renderer
     * advances x by the same amounts.
     */
    private interface SegmentoLinea {
        int getAncho(Font font);
    }

    /**
     * Carries any formatting codes active before it as a prefix, because each segment is drawn by
     * a separate call and would otherwise start unformatted.
     */
    private record TextoSegmento(String texto) implements SegmentoLinea {
        @Override
        public int getAncho(Font font) {
            return font.m_92895_(texto);
        }
    }

    /**
     * Reserves a fixed 10 pixels whether or not the item resolved, so a line keeps its width when
     * an id is unknown; the icon is drawn at 0.55 scale, about 8.8 pixels for a standard 16-pixel
     * icon.
     */
    private record ItemSegmento(ItemStack itemStack) implements SegmentoLinea {
        @Override
        public int getAncho(Font font) {
            return 10; 
        }
    }
    
    private static class LineaProcesada {
        List<SegmentoLinea> segmentos = new ArrayList<>();
        int anchoTotal = 0;
    }

    /**
     * Values of one JSON block after defaults are applied: posicion is lowercased, translate is
     * empty when absent, and the colour name is already an RGB integer.
     */
    private static class PlantillaBloque {
        List<String> lineasOriginales;
        int colorHex;
        boolean shadow;
        String posicion;
        String translate;
    }

    /**
     * anchoMaximo is the widest line and serves as the block width for alignment, clamping and the
     * shadow rectangle.
     */
    private static class HudBloqueProcesado {
        List<LineaProcesada> lineasProcesadas; 
        int anchoMaximo;
        int colorHex;
        boolean shadow;
        String posicion;
        String translate;
    }

    /**
     * Files are created before loading so the first run reads the sample instead of failing;
     * placeholders are registered before any tick can use them.
     */
    public HudMod() {
        MinecraftForge.EVENT_BUS.register(this);
        registrarPlaceholders();
        crearArchivosConfig();
        cargarConfig();
    }

    private void registrarPlaceholders() {
        placeholders.put("player_name", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? mc.f_91074_.m_7755_().getString() : "";
        });
        placeholders.put("player_health", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int) mc.f_91074_.m_21223_()) : "0";
        });
        placeholders.put("player_food", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf(mc.f_91074_.m_36324_().m_38702_()) : "0";
        });
        placeholders.put("player_level", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf(mc.f_91074_.f_36078_) : "0";
        });
        placeholders.put("player_xp", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int) (mc.f_91074_.f_36080_ * 100)) : "0";
        });
        placeholders.put("player_gamemode", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91072_ != null ? mc.f_91072_.m_105295_().m_46405_() : "";
        });
        placeholders.put("pos_x", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int) mc.f_91074_.m_20185_()) : "0";
        });
        placeholders.put("pos_y", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int) mc.f_91074_.m_20186_()) : "0";
        });
        placeholders.put("pos_z", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int) mc.f_91074_.m_20189_()) : "0";
        });
        placeholders.put("player_world", () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return "";
            ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
            if (dim.m_135815_().equals("the_nether")) return "Nether";
            else if (dim.m_135815_().equals("the_end")) return "End";
            else return "Overworld";
        });
    }

    /**
     * Writes the sample only when hud.json is absent, so an existing file is never replaced; if
     * creation fails, the load that follows fails quietly because no player exists yet to be told.
     */
    private void crearArchivosConfig() {
        try {
            if (!Files.exists(CONFIG_DIR)) {
                Files.createDirectories(CONFIG_DIR);
            }
            if (!Files.exists(HUD_FILE)) {
                String ejemplo = """
                {
                  "Example": {
                    "lines": [
                      "$item:diamond_helmet$ Player: $player_name$",
                      "$item:golden_apple$ Health: $player_health$",
                      "$item:cooked_beef$ Food: $player_food$"
                    ],
                    "color": "yellow",
                    "position": "top-left",
                    "visibility": "visible",
                    "shadow": true
                  }
                }""";
                Files.writeString(HUD_FILE, ejemplo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, whether bad syntax, a block that is not an object or a non-string line, is
     * reported in chat when a player exists. A syntax error leaves the old templates; an error
     * inside the loop keeps the blocks already added and drops the rest.
     */
    private void cargarConfig() {
        try {
            String contenido = Files.readString(HUD_FILE);
            // Assigned before the loop, so a later failure still leaves hudConfig holding the new
            // tree that chat edits will save.
            this.hudConfig = JsonParser.parseString(contenido).getAsJsonObject();

            synchronized (plantillaHud) {
                plantillaHud.clear();
                
                for (Map.Entry<String, JsonElement> entry : hudConfig.entrySet()) {
                    JsonObject datos = entry.getValue().getAsJsonObject();
                    // Hidden blocks are skipped here but stay in hudConfig, so "!jh set id
                    // visibility visible" can bring them back.
                    if (datos.has("visibility") && "hidden".equalsIgnoreCase(datos.get("visibility").getAsString())) continue;
                    
                    List<String> lineas = new ArrayList<>();
                    // "lines" wins over "text" when both exist; a block with neither is skipped.
                    if (datos.has("lines")) {
                        for (JsonElement linea : datos.getAsJsonArray("lines")) {
                            lineas.add(linea.getAsString());
                        }
                    } else if (datos.has("text")) {
                        lineas.add(datos.get("text").getAsString());
                    } else continue;

                    String colorStr = datos.has("color") ? datos.get("color").getAsString() : "white";
                    // Matching ignores case; unknown names, including hex strings such as
                    // "#ff0000", fall back to white 0xFFFFFF.
                    int colorHex = switch (colorStr.toLowerCase()) {
                        case "red" -> 0xFF0000;
                        case "green" -> 0x00FF00;
                        case "blue" -> 0x0000FF;
                        case "yellow" -> 0xFFFF00;
                        case "black" -> 0x000000;
                        case "purple" -> 0x800080;
                        case "pink" -> 0xFFC0CB;
                        case "orange" -> 0xFFA500;
                        case "gray" -> 0x808080;
                        default -> 0xFFFFFF;
                    };
                    
                    PlantillaBloque plantilla = new PlantillaBloque();
                    plantilla.lineasOriginales = lineas;
                    plantilla.colorHex = colorHex;
                    // A missing shadow key means false; position defaults to "top", which centres
                    // the block horizontally.
                    plantilla.shadow = datos.has("shadow") && datos.get("shadow").getAsBoolean();
                    plantilla.posicion = datos.has("position") ? datos.get("position").getAsString().toLowerCase() : "top";
                    plantilla.translate = datos.has("translate") ? datos.get("translate").getAsString() : "";
                    
                    plantillaHud.add(plantilla);
                }
            }
        } catch (Exception e) { 
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_213846_(Component.m_237113_("§cError de sintaxis, corrígelo para ver el cambio en el HUD -> " + e.getMessage()));
            }
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick advances the counters once.
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        if (tickCounter >= 20) { 
            cargarConfigSiCambio();
            tickCounter = 0;
        }

        Minecraft mc = Minecraft.m_91087_();
        // The reload poll above runs first, so file changes are still picked up while the value
        // refresh is skipped.
        if (mc.f_91066_.f_92063_ || mc.f_91074_ == null) return;

        textRefreshCounter++;
        if (textRefreshCounter < TEXT_REFRESH_INTERVAL_TICKS) return;
        textRefreshCounter = 0;

        // Taking all values once per refresh gives every line of every block the same snapshot.
        Map<String, String> valoresActuales = new HashMap<>();
        synchronized (plantillaHud) {
            for (String key : placeholders.keySet()) {
                valoresActuales.put(key, placeholders.get(key).get());
            }
        }
        procesarTextos(valoresActuales);
    }

    private void cargarConfigSiCambio() {
        try {
            // Any difference, including an earlier time, triggers a reload. A missing or
            // unreadable file throws IOException, which is ignored and leaves lastModified
            // unchanged, so the check repeats on the next poll.
            long modTime = Files.getLastModifiedTime(HUD_FILE).toMillis();
            if (modTime != lastModified) {
                lastModified = modTime;
                cargarConfig();
            }
        } catch (IOException ignored) {}
    }

    /**
     * Expands each template line in two passes: dollar placeholders are substituted and '&' codes
     * converted, then the text is split around item tokens into text and icon segments that are
     * measured. The new list is built without holding the render lock and swapped in at the end.
     */
    private void procesarTextos(Map<String, String> valoresActuales) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        
        List<HudBloqueProcesado> nuevosBloques = new ArrayList<>();

        synchronized (plantillaHud) {
            for (PlantillaBloque plantilla : plantillaHud) {
                List<LineaProcesada> lineasProcesadas = new ArrayList<>(plantilla.lineasOriginales.size());
                int maxAnchoBloque = 0;

                for (String textoOriginal : plantilla.lineasOriginales) {
                    Matcher matcherPlaceholders = PLACEHOLDER_PATTERN.matcher(textoOriginal);
                    StringBuffer sb = new StringBuffer();
                    while (matcherPlaceholders.find()) {
                        String placeholder = matcherPlaceholders.group(1);
                        String valor;
                        if (placeholder.startsWith("score_")) {
                            // "score_" is six characters, so $score_kills$ looks up the objective
                            // "kills".
                            valor = obtenerScore(placeholder.substring(6));
                        } else if (placeholder.startsWith("item:")) {
                            valor = matcherPlaceholders.group(0);
                        } else {
                            // Unknown names are put back as their original token, so "$foo$" is
                            // shown unchanged.
                            valor = valoresActuales.getOrDefault(placeholder, matcherPlaceholders.group(0));
                        }
                        // quoteReplacement stops a '$' or '\' inside a value from being read as a
                        // group reference.
                        matcherPlaceholders.appendReplacement(sb, Matcher.quoteReplacement(valor));
                    }
                    matcherPlaceholders.appendTail(sb);
                    
                    String textoConPlaceholders = sb.toString();
                    
                    // Convert '&' color codes into Minecraft section-sign codes
                    textoConPlaceholders = textoConPlaceholders.replaceAll("(?i)&([0-9a-fk-or])", "§$1");

                    LineaProcesada linea = new LineaProcesada();
                    
                    // Runs after the '&' conversion, so codes in the text are already in
                    // section-sign form when formatting is carried across icons.
                    Matcher matcherItems = ITEM_PATTERN.matcher(textoConPlaceholders);
                    int ultimoIndice = 0;
                    // Codes still active at the end of the last text segment; it starts empty, so
                    // text before the first icon gets no prefix.
                    String formatoActual = ""; 

                    while (matcherItems.find()) {
                        // An icon at the start of the line or right after another icon produces no
                        // empty text segment.
                        if (matcherItems.start() > ultimoIndice) {
                            String fragmentoTexto = textoConPlaceholders.substring(ultimoIndice, matcherItems.start());
                            // Example: "§cHP $item:golden_apple$ 20" gives the text "§cHP ", an
                            // icon, then "§c 20", so the trailing number keeps the §c formatting.
                            String textoConFormato = formatoActual + fragmentoTexto;
                            linea.segmentos.add(new TextoSegmento(textoConFormato));
                            // Carry formatting over to the text after the item icon
                            formatoActual = obtenerUltimoFormato(textoConFormato);
                        }
                        
                        String itemId = matcherItems.group(1);
                        ItemStack stack = resolverItemStack(itemId);
                        linea.segmentos.add(new ItemSegmento(stack));
                        
                        ultimoIndice = matcherItems.end();
                    }
                    
                    // Trailing text also gets the carried prefix; when the line ends in an icon
                    // nothing more is added.
                    if (ultimoIndice < textoConPlaceholders.length()) {
                        String fragmentoTexto = textoConPlaceholders.substring(ultimoIndice);
                        String textoConFormato = formatoActual + fragmentoTexto;
                        linea.segmentos.add(new TextoSegmento(textoConFormato));
                    }

                    // An empty line has no segments and measures 0.
                    int anchoLinea = 0;
                    for (SegmentoLinea segmento : linea.segmentos) {
                        anchoLinea += segmento.getAncho(font);
                    }
                    linea.anchoTotal = anchoLinea;
                    maxAnchoBloque = Math.max(maxAnchoBloque, anchoLinea);
                    
                    lineasProcesadas.add(linea);
                }

                HudBloqueProcesado bloque = new HudBloqueProcesado();
                bloque.lineasProcesadas = lineasProcesadas;
                bloque.anchoMaximo = maxAnchoBloque;
                bloque.colorHex = plantilla.colorHex;
                bloque.shadow = plantilla.shadow;
                bloque.posicion = plantilla.posicion;
                bloque.translate = plantilla.translate;
                nuevosBloques.add(bloque);
            }
        }
        
        // This lock is held only for the swap, which keeps the renderer's wait short; the renderer
        // holds it for its whole draw.
        synchronized (bloquesAMostrar) {
            bloquesAMostrar.clear();
            bloquesAMostrar.addAll(nuevosBloques);
        }
    }
    
    /**
     * Ids without a namespace get "minecraft:", so "diamond_helmet" becomes
     * "minecraft:diamond_helmet". An unknown id, a parse exception or Items.f_41852_ yields
     * ItemStack.f_41583_, which still takes the 10-pixel slot.
     */
    private ItemStack resolverItemStack(String itemId) {
        try {
            ResourceLocation loc = itemId.contains(":") 
                ? ResourceLocation.m_135820_(itemId) 
                : ResourceLocation.m_135820_("minecraft:" + itemId);
                
            if (loc != null && ForgeRegistries.ITEMS.containsKey(loc)) {
                Item item = ForgeRegistries.ITEMS.getValue(loc);
                if (item != null && item != Items.f_41852_) {
                    return new ItemStack(item);
                }
            }
        } catch (Exception ignored) {}
        return ItemStack.f_41583_;
    }
    
    // Chat messages starting with "!jh " are hidden and treated as HUD commands
    @SubscribeEvent
    public void onClientChatReceived(ClientChatReceivedEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        // Trimmed text must begin with "!jh " including the space, so a bare "!jh" shows in chat
        // normally. The event is cancelled before parsing, so a malformed command is hidden too.
        String mensaje = event.getMessage().getString().trim();
        if (mensaje.startsWith("!jh ")) {
            event.setCanceled(true); 
            procesarComandoRemoto(mensaje);
        }
    }

    /**
     * Splits on single spaces: partes[1] is the action, compared in lowercase, and partes[2] is
     * the block id. Each accepted change rewrites the file and reloads it. Exceptions are printed,
     * not shown in chat.
     */
    private void procesarComandoRemoto(String comando) {
        try {
            String[] partes = comando.split(" ");
            if (partes.length < 3) return;

            String accion = partes[1].toLowerCase();
            String idBloque = partes[2];

            switch (accion) {
                case "add" -> {
                    // Example: "!jh add hp red top-left true HP: $player_health$" splits into
                    // eight parts, and parts from index 6 rejoin as "HP: $player_health$". An
                    // existing block with the same id is replaced.
                    if (partes.length < 7) return;
                    String color = partes[3];
                    String posicion = partes[4];
                    // parseBoolean gives true only for "true" in any case; any other word is
                    // false.
                    boolean shadow = Boolean.parseBoolean(partes[5]);
                    
                    String texto = reconstruirTexto(partes, 6);

                    JsonObject nuevoBloque = new JsonObject();
                    JsonArray lineasArray = new JsonArray();
                    lineasArray.add(texto);
                    nuevoBloque.add("lines", lineasArray);
                    nuevoBloque.addProperty("color", color);
                    nuevoBloque.addProperty("position", posicion);
                    nuevoBloque.addProperty("visibility", "visible");
                    nuevoBloque.addProperty("shadow", shadow);

                    hudConfig.add(idBloque, nuevoBloque);
                    guardarYRefrescarConfig();
                }
                
                case "set" -> {
                    // Unknown ids are ignored; an unknown property name changes nothing but still
                    // triggers a save and reload.
                    if (partes.length < 5 || !hudConfig.has(idBloque)) return;
                    JsonObject bloque = hudConfig.getAsJsonObject(idBloque);
                    String propiedad = partes[3].toLowerCase();
                    
                    switch (propiedad) {
                        case "text" -> {
                            // Replaces all lines with a single line; because "lines" takes
                            // precedence on load, this also overrides a block that used "text".
                            String nuevoTexto = reconstruirTexto(partes, 4);
                            JsonArray lineasArray = new JsonArray();
                            lineasArray.add(nuevoTexto);
                            bloque.add("lines", lineasArray);
                        }
                        case "color" -> bloque.addProperty("color", partes[4]);
                        case "position" -> bloque.addProperty("position", partes[4]);
                        // Setting "hidden" keeps the block in the file but drops it at the next
                        // load.
                        case "visibility" -> bloque.addProperty("visibility", partes[4]);
                        case "shadow" -> bloque.addProperty("shadow", Boolean.parseBoolean(partes[4]));
                    }
                    guardarYRefrescarConfig();
                }

                case "remove" -> {
                    if (hudConfig.has(idBloque)) {
                        hudConfig.remove(idBloque);
                        guardarYRefrescarConfig();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejoins the parts from inicioIndex with single spaces; runs of spaces survive because split
     * leaves empty strings between them. A start at or past the end yields an empty string.
     */
    private String reconstruirTexto(String[] partes, int inicioIndex) {
        StringBuilder sb = new StringBuilder();
        for (int i = inicioIndex; i < partes.length; i++) {
            sb.append(partes[i]);
            if (i < partes.length - 1) sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Serialises the whole in-memory tree, including hidden blocks and unknown keys, then reloads
     * the templates at once instead of waiting for the poll. The write changes the file time, so
     * the next poll reloads once more.
     */
    private void guardarYRefrescarConfig() {
        try {
            Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();
            Files.writeString(HUD_FILE, gsonPretty.toJson(hudConfig));
            cargarConfig(); 
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Under the display-list lock, each block gets a base position from its position name, moves
     * past earlier blocks with the same name, shifts by its translate value, is clamped to the
     * screen and is drawn line by line at 9 pixels per line.
     */
    @SubscribeEvent
    public void onRenderOverlay(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92063_) return;

        Font font = mc.f_91062_;
        
        synchronized (bloquesAMostrar) {
            if (bloquesAMostrar.isEmpty()) return;
            
            Map<String, Integer> posicionesUsadas = new HashMap<>();

            for (HudBloqueProcesado bloque : bloquesAMostrar) {
                int textWidth = bloque.anchoMaximo; 
                // 9 is the font's line height
                int alturaTotal = bloque.lineasProcesadas.size() * 9;
                
                // Defaults for an unrecognised name: the left edge sits at the horizontal centre
                // and y is 20.
                int x = mc.m_91268_().m_85445_() / 2;
                int y = 20;

                switch (bloque.posicion) {
                    case "top-left" -> { x = 20; y = 20; }
                    case "top-right" -> { x = mc.m_91268_().m_85445_() - textWidth - 20; y = 20; }
                    // Example: a screen width of 320 and a block width of 100 give x = 110.
                    case "top" -> { x = (mc.m_91268_().m_85445_() - textWidth) / 2; y = 20; }
                    case "bottom-left" -> { x = 20; y = mc.m_91268_().m_85446_() - alturaTotal - 20; }
                    case "bottom-right" -> { x = mc.m_91268_().m_85445_() - textWidth - 20; y = mc.m_91268_().m_85446_() - alturaTotal - 20; }
                    case "bottom" -> { x = (mc.m_91268_().m_85445_() - textWidth) / 2; y = mc.m_91268_().m_85446_() - alturaTotal - 20; }
                    // "left" and "right" put the top of the block, not its middle, at half the
                    // screen height.
                    case "left" -> { x = 20; y = mc.m_91268_().m_85446_() / 2; }
                    case "right" -> { x = mc.m_91268_().m_85445_() - textWidth - 20; y = mc.m_91268_().m_85446_() / 2; }
                }

                // Stack blocks that share the same position, upwards from the bottom edge
                int offset = posicionesUsadas.getOrDefault(bloque.posicion, 0);
                y += bloque.posicion.startsWith("bottom") ? -offset : offset;
                // Example: two "top-left" blocks of 2 and 3 lines are placed with the first at y =
                // 20 and a stored offset of 18 + 4 = 22, so the second lands at y = 42. Only
                // identical lowercased names stack.
                posicionesUsadas.put(bloque.posicion, offset + alturaTotal + 4);

                if (!bloque.translate.isEmpty()) {
                    try {
                        // At most one axis is applied per block, and "offset-y:-10" moves the
                        // block up 10. A number that fails to parse is ignored and the block stays
                        // put.
                        if (bloque.translate.startsWith("offset-y:")) {
                            y += Integer.parseInt(bloque.translate.split(":")[1]);
                        } else if (bloque.translate.startsWith("offset-x:")) {
                            x += Integer.parseInt(bloque.translate.split(":")[1]);
                        }
                    } catch (Exception ignored) {}
                }

                int screenWidth = mc.m_91268_().m_85445_();
                int screenHeight = mc.m_91268_().m_85446_();
                // The right edge is clamped first and the left edge second, so a block wider than
                // the screen starts at x = 5. There is no top clamp, so y can stay negative.
                if (x + textWidth > screenWidth) x = screenWidth - textWidth - 5;
                if (x < 5) x = 5;
                if (y + alturaTotal > screenHeight) y = screenHeight - alturaTotal - 5;

                // The shadow flag draws a filled rectangle behind the block, 2 pixels larger on
                // each side, rather than shadowing the glyphs.
                if (bloque.shadow) {
                    int padding = 2;
                    event.getGuiGraphics().m_280509_(
                        x - padding, 
                        y - padding, 
                        x + textWidth + padding, 
                        y + alturaTotal + padding, 
                        0x60000000
                    );
                }
                
                for (int i = 0; i < bloque.lineasProcesadas.size(); i++) {
                    LineaProcesada linea = bloque.lineasProcesadas.get(i);
                    int currentX = x;
                    int currentY = y + i * 9;

                    for (SegmentoLinea segmento : linea.segmentos) {
                        if (segmento instanceof TextoSegmento textoSeg) {
                            event.getGuiGraphics().m_280488_(font, textoSeg.texto(), currentX, currentY, bloque.colorHex);
                            // Advances by the same measurement used for the line width, so later
                            // segments land where the width calculation expects.
                            currentX += font.m_92895_(textoSeg.texto());
                        } else if (segmento instanceof ItemSegmento itemSeg) {
                            if (!itemSeg.itemStack().m_41619_()) {
                                PoseStack pose = event.getGuiGraphics().m_280168_();
                                // Push and the matching pop keep the translate and scale from
                                // reaching later segments and blocks; the icon is drawn at 0,0 in
                                // the scaled space, half a pixel above the line.
                                pose.m_85836_();
                                pose.m_252880_(currentX, currentY - 0.5f, 0);
                                pose.m_85841_(0.55f, 0.55f, 1.0f);
                                
                                event.getGuiGraphics().m_280480_(itemSeg.itemStack(), 0, 0);
                                
                                pose.m_85849_();
                            }
                            // Advances 10 even when nothing was drawn, keeping the gap for an
                            // unknown item.
                            currentX += itemSeg.getAncho(font);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the objective up by name and scans its scores for an owner equal to the player's
     * m_6302_ string, returning the first match. A missing world, player, objective or matching
     * entry gives "0".
     */
    private String obtenerScore(String objetivo) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return "0";
        Scoreboard scoreboard = mc.f_91073_.m_6188_();
        Objective objective = scoreboard.m_83477_(objetivo);
        if (objective == null) return "0";
        for (Score score : scoreboard.m_83498_(objective)) {
            if (score.m_83405_().equals(mc.f_91074_.m_6302_())) {
                return String.valueOf(score.m_83400_());
            }
        }
        return "0";
    }
    
    // Returns the active formatting codes at the end of the text; a color or reset code clears earlier ones
    private String obtenerUltimoFormato(String texto) {
        StringBuilder formato = new StringBuilder();
        // Stops one short of the end, so a trailing lone '§' is ignored. Example: in "§c§lHi§r§o",
        // §c clears and gives "§c", §l adds to "§c§l", §r clears to "§r", and §o ends at "§r§o".
        // Any character after '§' is kept, whether or not it is a valid code.
        for (int i = 0; i < texto.length() - 1; i++) {
            if (texto.charAt(i) == '§') {
                char c = texto.charAt(i + 1);
                if ("0123456789abcdefrABCDEFR".indexOf(c) >= 0) {
                    formato.setLength(0); 
                }
                formato.append('§').append(c);
            }
        }
        return formato.toString();
    }
}
