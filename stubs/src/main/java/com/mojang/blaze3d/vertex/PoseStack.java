// Stand-in for Minecraft's PoseStack, not the game's code: a stack of 2D translation and scale.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private record Pose(float x, float y, float scaleX, float scaleY) {}

    private final Deque<Pose> stack = new ArrayDeque<>();
    private Pose pose = new Pose(0, 0, 1, 1);

    public void m_85836_() { // pushPose
        stack.push(pose);
    }

    /**
     * z is ignored here, unlike the game's PoseStack, which also translates along z.
     */
    public void m_252880_(float x, float y, float z) { // translate
        pose = new Pose(pose.x + pose.scaleX * x, pose.y + pose.scaleY * y, pose.scaleX, pose.scaleY);
    }

    public void m_85841_(float x, float y, float z) { // scale
        pose = new Pose(pose.x, pose.y, pose.scaleX * x, pose.scaleY * y);
    }

    public void m_85849_() { // popPose
        pose = stack.pop();
    }

    public float x(float x) {
        return pose.x + pose.scaleX * x;
    }

    public float y(float y) {
        return pose.y + pose.scaleY * y;
    }

    public float scale() {
        return pose.scaleX;
    }
}
