// Stand-in for the host: the two kinds of packs, client resources and server data.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
