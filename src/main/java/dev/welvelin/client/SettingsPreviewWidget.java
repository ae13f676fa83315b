/*
 * Draws an auto-rotating 3D preview of the local player inside the settings screen, with the text
 * hint beneath it. Each frame copies the player's render state, strips it down to a plain standing
 * figure, bundles it with the current Settings values and the widget bounds into a
 * SettingsPreviewState, and queues that as a picture-in-picture state on the graphics object
 * through the mixin accessor. Mouse drags, clicks, scrolling and arrow keys change the shared yaw,
 * elevation, zoom and rotating fields, which the next frame reads. The lastFrame timestamp ties
 * auto-rotation to real elapsed time.
 */
package dev.welvelin.client;

import dev.welvelin.mixin.PreviewGraphicsAccessor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

public final class SettingsPreviewWidget extends AbstractWidget {
	private float yaw = 145.0F;
	private float elevation = 12.0F;
	private float zoom = 1.0F;
	private boolean rotating = true;
	private boolean moved;
	private long lastFrame;
	private final PanelLighting lighting = new PanelLighting();

	public SettingsPreviewWidget() {
		super(0, 0, 160, 180, Component.translatable("wigo.preview.title"));
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		if (GuiCapture.active())
			return;

		Minecraft mc = Minecraft.getInstance();
		int x = getX();
		int y = getY();
		int w = getWidth();
		int h = getHeight();
		long now = System.nanoTime();
		if (rotating && lastFrame != 0L)
			yaw = (yaw + (float) Math.min((now - lastFrame) / 1_000_000_000.0, 0.1D) * 18.0F) % 360.0F;
		lastFrame = now;

		MutableComponent instruction = Component.translatable(rotating ? "wigo.preview.rotate" : "wigo.preview.paused");
		List<FormattedCharSequence> lines = mc.font.split(instruction, w - 12);
		// Each wrapped line takes 10 px, plus 6 px of padding, so two lines reserve 26 px at the
		// bottom.
		int hintHeight = lines.size() * 10 + 6;
		for (int i = 0; i < lines.size(); i++)
			g.text(mc.font, lines.get(i), x + (w - mc.font.width(lines.get(i))) / 2,
					y + h - hintHeight + i * 10, 0xFFE0E0E0);

		// The hint is drawn before this check, so it still shows when no player exists.
		if (mc.player == null)
			return;

		// Partial tick 1.0 takes the player's state at the end of the current tick.
		EntityRenderState preview = mc.getEntityRenderDispatcher().getRenderer(mc.player).createRenderState(mc.player, 1.0F);
		preview.nameTag = null;
		preview.scoreText = null;
		preview.shadowPieces.clear();
		preview.outlineColor = 0;
		// full block and sky light
		preview.lightCoords = 15728880;
		preview.isInvisible = false;
		preview.displayFireAnimation = false;
		// Rotation, pose and walk animation are zeroed so the figure stands still and faces
		// forward, whatever the player is doing.
		if (preview instanceof LivingEntityRenderState living) {
			living.bodyRot = 0.0F;
			living.yRot = 0.0F;
			living.xRot = 0.0F;
			living.pose = Pose.STANDING;
			living.walkAnimationPos = 0.0F;
			living.walkAnimationSpeed = 0.0F;
			living.isInvisibleToPlayer = false;
			living.deathTime = 0.0F;
			living.isFullyFrozen = false;
		}
		// Held items, arm poses, head item and all four armour slots are emptied, so only the bare
		// skin is previewed.
		if (preview instanceof AvatarRenderState avatar) {
			avatar.isSpectator = false;
			avatar.isCrouching = false;
			avatar.isFallFlying = false;
			avatar.isVisuallySwimming = false;
			avatar.isPassenger = false;
			avatar.isUsingItem = false;
			avatar.swimAmount = 0.0F;
			avatar.swingAnimation = 0.0F;
			avatar.rightArmPose = avatar.leftArmPose = HumanoidModel.ArmPose.EMPTY;
			avatar.rightHandItemState.clear();
			avatar.leftHandItemState.clear();
			avatar.headItem.clear();
			avatar.rightHandItemStack = avatar.leftHandItemStack = ItemStack.EMPTY;
			avatar.headEquipment = avatar.chestEquipment = avatar.legsEquipment = avatar.feetEquipment = ItemStack.EMPTY;
		}

		int top = y + 2;
		// The figure area stops 5 px above the hint.
		int bottom = y + h - hintHeight - 5;
		// The scale is the smaller of width and height divided by 3.6, times zoom. For a 160x180
		// widget with a 16 px hint, the area is 152 px wide and 157 px tall, giving 42.2 at zoom
		// 1. Math.max keeps the height positive when the widget is very short.
		float baseScale = Math.min((w - 8) / 3.6F, Math.max(1, bottom - top) / 3.6F) * zoom;
		// Without a loaded level the ambient light falls back to the maximum of 15.
		int ambient = mc.level == null ? 15 : PanelRenderer.ambientLight(mc.level, mc.player.blockPosition());
		// PanelLighting is given the auto-brightness flag, the brightness setting, the ambient
		// level and the frame time.
		int panelLight = lighting.update(Settings.autoBrightness, Settings.brightness, ambient, now);
		// The drawing bounds are inset 3 px on both sides and match the scissor rectangle passed
		// last.
		SettingsPreviewState state = new SettingsPreviewState(preview, yaw, elevation, Settings.transparency,
				panelLight, Settings.size, Settings.curvature, Settings.reverseCurvature,
				Settings.realisticMirroring, Settings.panelOffset, Settings.panelPitch, Settings.cursorStyle, x + 3, top, x + w - 3, bottom, baseScale,
				new ScreenRectangle(x + 3, top, w - 6, Math.max(1, bottom - top)));
		((PreviewGraphicsAccessor) g).wigoPreviewState().addPicturesInPictureState(state);
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		// Clearing moved lets onRelease tell a plain click apart from a drag.
		moved = false;
	}

	@Override
	protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
		// Zero-length drag events are ignored so they don't turn a click into a drag.
		if (dragX == 0.0 && dragY == 0.0)
			return;
		moved = true;
		rotating = false;
		// Horizontal drag turns 1.5 degrees per pixel. Vertical drag tilts 1 degree per pixel,
		// held within ±45.
		yaw = (yaw + (float) dragX * 1.5F) % 360.0F;
		elevation = Math.clamp(elevation + (float) dragY, -45.0F, 45.0F);
	}

	@Override
	public void onRelease(MouseButtonEvent event) {
		// A release without movement toggles auto-rotation. Resetting lastFrame keeps the paused
		// time from being added as one jump.
		if (!moved)
			rotating = !rotating;
		lastFrame = 0L;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
		if (!isMouseOver(mouseX, mouseY) || deltaY == 0.0)
			return false;
		// Each scroll notch multiplies zoom by 1.12, so two notches up from 1.0 give 1.2544. The
		// result is held between 0.35 and 1.80.
		zoom = Math.clamp(zoom * (float) Math.pow(1.12D, deltaY), 0.35F, 1.80F);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.isConfirmation()) {
			rotating = !rotating;
			return true;
		}
		if (event.isLeft() || event.isRight()) {
			rotating = false;
			// Left and right arrows step the yaw by 10 degrees and stop auto-rotation.
			yaw += event.isLeft() ? -10.0F : 10.0F;
			return true;
		}
		if (event.isUp() || event.isDown()) {
			rotating = false;
			// Up lowers the elevation by 5 degrees and down raises it, within the same ±45 range
			// as dragging.
			elevation = Math.clamp(elevation + (event.isUp() ? -5.0F : 5.0F), -45.0F, 45.0F);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
