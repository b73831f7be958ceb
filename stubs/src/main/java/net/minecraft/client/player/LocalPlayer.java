// Stand-in for Minecraft's LocalPlayer, not the game's code: plain state.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodData;

public class LocalPlayer {
    private final String name;
    public float health = 20;
    public final FoodData foodData = new FoodData();
    public int f_36078_; // experienceLevel
    public float f_36080_; // experienceProgress, 0..1
    public double x, y, z;

    public LocalPlayer(String name) {
        this.name = name;
    }

    public Component m_7755_() { // getName
        return Component.m_237113_(name);
    }

    public float m_21223_() { // getHealth
        return health;
    }

    public FoodData m_36324_() { // getFoodData
        return foodData;
    }

    public double m_20185_() { // getX
        return x;
    }

    public double m_20186_() { // getY
        return y;
    }

    public double m_20189_() { // getZ
        return z;
    }

    public String m_6302_() { // getScoreboardName
        return name;
    }

    public void m_213846_(Component message) { // sendSystemMessage: lands in the client's chat
        Minecraft.m_91087_().chat.add(message.getString());
    }
}
