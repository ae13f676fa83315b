package dev.welvelin.client;

import dev.welvelin.config.CursorStyle;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** One frame of the settings preview: the avatar, the view angles and the panel settings. */
public record SettingsPreviewState(EntityRenderState player, float yaw, float elevation, int transparency,
        int brightness, int size, int curvature, boolean reverse, boolean mirror, int offset, int pitch,
        CursorStyle cursor, int x0, int y0, int x1, int y1, float scale, ScreenRectangle scissorArea)
        implements PictureInPictureRenderState {}
