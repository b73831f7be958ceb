package com.renronix.jsonhud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("jsonhud")
public class HudMod {
    private static final Path CONFIG_DIR = Paths.get("config");
    private static final Path HUD_FILE = CONFIG_DIR.resolve("hud.json");

    private JsonObject hudConfig = new JsonObject();
    private int tickCounter = 0;
    private int textRefreshCounter = 0;
    private long lastModified = 0;
    private static final int TEXT_REFRESH_INTERVAL_TICKS = 2;

    private final Map<String, Supplier<String>> placeholders = new HashMap<>();
    
    private static class PlantillaBloque {
        List<String> lineasOriginales;
        int colorHex;
        boolean shadow;
        String posicion;
        String translate;
    }
    
    private final List<PlantillaBloque> plantillaHud = new ArrayList<>();

    private static class HudBloqueProcesado {
        List<String> lineas;
        int colorHex;
        boolean shadow;
        String posicion;
        String translate;
    }
    
    private final List<HudBloqueProcesado> bloquesAMostrar = new ArrayList<>();

    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$(\\w+)\\$");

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
            return mc.f_91074_ != null ? String.valueOf((int)(mc.f_91074_.f_36080_ * 100)) : "0";
        });
        placeholders.put("player_gamemode", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91072_ != null ? mc.f_91072_.m_105295_().m_46405_() : "";
        });
        placeholders.put("pos_x", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int)mc.f_91074_.m_20185_()) : "0";
        });
        placeholders.put("pos_y", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int)mc.f_91074_.m_20186_()) : "0";
        });
        placeholders.put("pos_z", () -> {
            Minecraft mc = Minecraft.m_91087_();
            return mc.f_91074_ != null ? String.valueOf((int)mc.f_91074_.m_20189_()) : "0";
        });
        placeholders.put("player_world", () -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return "";
            ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
            if (dim.m_135815_().equals("the_nether")) return "Nether";
            if (dim.m_135815_().equals("the_end")) return "End";
            return "Overworld";
        });
    }

    private void crearArchivosConfig() {
        try {
            if (!Files.exists(CONFIG_DIR)) {
                Files.createDirectories(CONFIG_DIR);
            }
            if (!Files.exists(HUD_FILE)) {
                String ejemplo = "{\n" +
                        "  \"Example\": {\n" +
                        "    \"lines\": [\n" +
                        "      \"Line 1 - Player: $player_name$\",\n" +
                        "      \"Line 2 - Health: $player_health$\",\n" +
                        "      \"Line 3 - Food: $player_food$\"\n" +
                        "    ],\n" +
                        "    \"color\": \"yellow\",\n" +
                        "    \"position\": \"top-left\",\n" +
                        "    \"visibility\": \"visible\",\n" +
                        "    \"shadow\": true\n" +
                        "  }\n" +
                        "}";
                Files.writeString(HUD_FILE, ejemplo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void cargarConfig() {
        try {
            String contenido = Files.readString(HUD_FILE);
            JsonObject nuevoConfig = JsonParser.parseString(contenido).getAsJsonObject();
            
            hudConfig = nuevoConfig;
            
            synchronized(plantillaHud) {
                plantillaHud.clear();
                for (Map.Entry<String, JsonElement> entry : hudConfig.entrySet()) {
                    JsonObject datos = entry.getValue().getAsJsonObject();
                    
                    if (datos.has("visibility") && "hidden".equalsIgnoreCase(datos.get("visibility").getAsString())) {
                        continue;
                    }

                    List<String> lineas = new ArrayList<>();
                    if (datos.has("lines")) {
                        for (JsonElement linea : datos.getAsJsonArray("lines")) {
                            lineas.add(linea.getAsString());
                        }
                    } else if (datos.has("text")) {
                        lineas.add(datos.get("text").getAsString());
                    } else {
                        continue;
                    }
                    
                    String colorStr = datos.has("color") ? datos.get("color").getAsString() : "white";
                    int colorHex = switch (colorStr.toLowerCase()) {
                        case "red" -> 0xFF0000;
                        case "green" -> 0x00FF00;
                        case "blue" -> 0x0000FF;
                        case "yellow" -> 0xFFFF00;
                        case "black" -> 0x000000;
                        case "pink" -> 0xFFC0CB;
                        case "purple" -> 0x800080;
                        case "orange" -> 0xFFA500;
                        case "gray" -> 0x808080;
                        default -> 0xFFFFFF;
                    };
                    
                    PlantillaBloque plantilla = new PlantillaBloque();
                    plantilla.lineasOriginales = lineas;
                    plantilla.colorHex = colorHex;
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
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;
        if (tickCounter >= 20) {
            cargarConfigSiCambio();
            tickCounter = 0;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92063_ || mc.f_91074_ == null) return;

        textRefreshCounter++;
        if (textRefreshCounter < TEXT_REFRESH_INTERVAL_TICKS) return;
        textRefreshCounter = 0;

        Map<String, String> valoresActuales = new HashMap<>();
        synchronized(plantillaHud) {
            for (String key : placeholders.keySet()) {
                valoresActuales.put(key, placeholders.get(key).get());
            }
        }

        procesarTextos(valoresActuales);
    }

    private void cargarConfigSiCambio() {
        try {
            long modTime = Files.getLastModifiedTime(HUD_FILE).toMillis();
            if (modTime != lastModified) {
                lastModified = modTime;
                cargarConfig();
            }
        } catch (IOException ignored) {}
    }

    private void procesarTextos(Map<String, String> valoresActuales) {
        List<HudBloqueProcesado> nuevosBloques = new ArrayList<>();
        
        synchronized(plantillaHud) {
            for (PlantillaBloque plantilla : plantillaHud) {
                List<String> lineasProcesadas = new ArrayList<>(plantilla.lineasOriginales.size());
                
                for (String texto : plantilla.lineasOriginales) {
                    Matcher matcher = PLACEHOLDER_PATTERN.matcher(texto);
                    StringBuffer sb = new StringBuffer();
                    while (matcher.find()) {
                        String placeholder = matcher.group(1);
                        String valor;

                        if (placeholder.startsWith("score_")) {
                            String objetivo = placeholder.substring(6);
                            valor = obtenerScore(objetivo);
                        } else {
                            valor = valoresActuales.getOrDefault(placeholder, matcher.group(0));
                        }
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(valor));
                    }
                    matcher.appendTail(sb);
                    lineasProcesadas.add(sb.toString());
                }
                
                HudBloqueProcesado bloque = new HudBloqueProcesado();
                bloque.lineas = lineasProcesadas;
                bloque.colorHex = plantilla.colorHex;
                bloque.shadow = plantilla.shadow;
                bloque.posicion = plantilla.posicion;
                bloque.translate = plantilla. translate;
                nuevosBloques.add(bloque);
            }
        }
        
        synchronized(bloquesAMostrar) {
            bloquesAMostrar.clear();
            bloquesAMostrar.addAll(nuevosBloques);
        }
    }

    @SubscribeEvent
    public void onClientChatReceived(ClientChatReceivedEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        
        String mensaje = event.getMessage().getString().trim();
        
        if (mensaje.startsWith("!jh ")) {
            event.setCanceled(true); 
            procesarComandoRemoto(mensaje);
        }
    }

    private void procesarComandoRemoto(String comando) {
        try {
            String[] partes = comando.split(" ");
            
            if (partes.length < 3) return; 
            
            String accion = partes[1].toLowerCase();
            String idBloque = partes[2];

            switch (accion) {
                case "add" -> {
                    if (partes.length < 7) return;
                    
                    String color = partes[3];
                    String posicion = partes[4];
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
                
                case "remove" -> {
                    if (hudConfig.has(idBloque)) {
                        hudConfig.remove(idBloque);
                        guardarYRefrescarConfig();
                    }
                }
                
                case "set" -> {
                    if (partes.length < 5) return;
                    
                    if (hudConfig.has(idBloque)) {
                        JsonObject bloque = hudConfig.getAsJsonObject(idBloque);
                        String propiedad = partes[3].toLowerCase();
                        
                        switch (propiedad) {
                            case "text" -> {
                                String nuevoTexto = reconstruirTexto(partes, 4);
                                JsonArray lineasArray = new JsonArray();
                                lineasArray.add(nuevoTexto);
                                bloque.add("lines", lineasArray); 
                            }
                            case "color" -> bloque.addProperty("color", partes[4]);
                            case "position" -> bloque.addProperty("position", partes[4]);
                            case "visibility" -> bloque.addProperty("visibility", partes[4]);
                            case "shadow" -> bloque.addProperty("shadow", Boolean.parseBoolean(partes[4]));
                        }
                        guardarYRefrescarConfig();
                    }
                }
            }
        } catch (Exception e) {
            e. printStackTrace();
        }
    }

    private String reconstruirTexto(String[] partes, int inicioIndex) {
        StringBuilder sb = new StringBuilder();
        for (int i = inicioIndex; i < partes.length; i++) {
            sb. append(partes[i]);
            if (i < partes.length - 1) sb.append(" ");
        }
        return sb.toString();
    }

    private void guardarYRefrescarConfig() {
        try {
            Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();
            String jsonOrdenado = gsonPretty.toJson(hudConfig);
            Files.writeString(HUD_FILE, jsonOrdenado);
            
            cargarConfig();
        } catch (IOException e) {
            e. printStackTrace();
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92063_) return;

        Font font = mc.f_91062_;

        synchronized(bloquesAMostrar) {
            if (bloquesAMostrar.isEmpty()) return;
            
            Map<String, Integer> posicionesUsadas = new HashMap<>();
            
            for (HudBloqueProcesado bloque : bloquesAMostrar) {
                int textWidth = 0;
                for (String linea : bloque.lineas) {
                    textWidth = Math.max(textWidth, font.m_92895_(linea));
                }
                
                int alturaTotal = bloque.lineas.size() * font.f_92714_;
                int x = mc.m_91268_().m_85445_() / 2;
                int y = 20;

                switch (bloque.posicion) {
                    case "top-left" -> { x = 20; y = 20; }
                    case "top-right" -> { 
                        x = mc.m_91268_().m_85445_() - textWidth - 20; 
                        y = 20; 
                    }
                    case "bottom-left" -> { 
                        x = 20; 
                        y = mc.m_91268_().m_85446_() - alturaTotal - 20; 
                    }
                    case "bottom-right" -> { 
                        x = mc.m_91268_().m_85445_() - textWidth - 20; 
                        y = mc.m_91268_().m_85446_() - alturaTotal - 20; 
                    }
                    case "top" -> { 
                        x = (mc.m_91268_().m_85445_() - textWidth) / 2; 
                        y = 20; 
                    }
                    case "bottom" -> { 
                        x = (mc.m_91268_().m_85445_() - textWidth) / 2; 
                        y = mc.m_91268_().m_85446_() - alturaTotal - 20; 
                    }
                    case "left" -> { 
                        x = 20; 
                        y = mc.m_91268_().m_85446_() / 2; 
                    }
                    case "right" -> { 
                        x = mc.m_91268_().m_85445_() - textWidth - 20; 
                        y = mc.m_91268_().m_85446_() / 2; 
                    }
                }

                // Blocks sharing a position are stacked below each other
                int offset = posicionesUsadas.getOrDefault(bloque.posicion, 0);
                y += offset;
                posicionesUsadas.put(bloque. posicion, offset + alturaTotal + 4);

                if (! bloque.translate.isEmpty()) {
                    try {
                        if (bloque.translate.startsWith("offset-y:")) {
                            y += Integer.parseInt(bloque.translate.split(":")[1]);
                        } else if (bloque. translate.startsWith("offset-x:")) {
                            x += Integer.parseInt(bloque.translate.split(":")[1]);
                        }
                    } catch (Exception ignored) {}
                }

                int screenWidth = mc.m_91268_().m_85445_();
                int screenHeight = mc. m_91268_().m_85446_();
                
                if (x + textWidth > screenWidth) x = screenWidth - textWidth - 5;
                if (x < 5) x = 5;
                if (y + alturaTotal > screenHeight) y = screenHeight - alturaTotal - 5;

                if (bloque.shadow) {
                    int padding = 2;
                    event.getGuiGraphics().m_280509_(x - padding, y - padding, x + textWidth + padding, y + alturaTotal + padding, 0x60000000);
                }

                for (int i = 0; i < bloque.lineas.size(); i++) {
                    event.getGuiGraphics().m_280488_(font, bloque.lineas.get(i), x, y + i * font.f_92714_, bloque. colorHex);
                }
            }
        }
    }

    private String obtenerScore(String objetivo) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return "0";
        
        Scoreboard scoreboard = mc. f_91073_.m_6188_();
        Objective objective = scoreboard.m_83477_(objetivo);
        
        if (objective == null) return "0";
        
        for (Score score : scoreboard. m_83498_(objective)) {
            if (score.m_83405_().equals(mc.f_91074_.m_6302_())) {
                return String.valueOf(score.m_83400_());
            }
        }
        return "0";
    }
}
