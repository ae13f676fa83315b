// Stand-in for the host: the edit screen of a standing or wall sign.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class SignEditScreen extends AbstractSignEditScreen {
    public SignEditScreen() { super(Component.translatable("sign.edit")); }
}
