/*
 * Builds a fixed catalog of menu ids with English and Russian labels once, when the class loads,
 * and indexes it three ways: an ordered list, an id map and a title-key map. The static block
 * calls add for vanilla ids, which prefixes "minecraft:", and calls entry directly for WIGO's own
 * ids. entry puts each menu into all three indexes and rejects duplicates. After that the catalog
 * is only read, through menus, known and forTitle.
 */
package dev.welvelin.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Minecraft menu identifiers plus WIGO's own entries, with English and Russian names
 * and the screen title translation keys that map to each menu.
 */
public final class MenuCatalog {
    /**
     * OTHER, UNSUPPORTED and SETTINGS are registered without the minecraft: prefix and without
     * title keys. forTitle falls back to OTHER for unknown keys and can never return UNSUPPORTED
     * or SETTINGS.
     */
    public static final String OTHER = "wigo:other_vanilla";
    public static final String UNSUPPORTED = "wigo:unsupported";
    public static final String SETTINGS = "wigo:settings";
    /**
     * Equals the id that add("ender_chest") produces, since add prefixes "minecraft:"; MenuTypes
     * returns it directly.
     */
    public static final String ENDER_CHEST = "minecraft:ender_chest";

    /**
     * titles is an immutable List.of copy of the varargs array and may be empty, in which case
     * forTitle never resolves to this menu.
     */
    public record Menu(String id, String english, String russian, List<String> titles) {
    }

    /**
     * Kept in registration order, which is the order of the calls in the static block below.
     */
    private static final List<Menu> menus = new ArrayList<>();
    /**
     * Also keeps insertion order; known uses it for id lookup, and entry uses it for duplicate
     * detection.
     */
    private static final Map<String, Menu> byId = new LinkedHashMap<>();
    /** Screen title translation key → menu id. */
    private static final Map<String, String> byTitle = new HashMap<>();

    static {
        // Registers minecraft:generic_9x1 through minecraft:generic_9x6; for rows = 3 the id is
        // minecraft:generic_9x3 and the English label is "Chests: 3 rows".
        for (int rows = 1; rows <= 6; rows++) {
            add("generic_9x" + rows, "Chests: " + rows + " rows", "Сундуки: " + rows + " рядов");
        }
        add("ender_chest", "Ender chests", "Эндер-сундуки");
        add("generic_3x3", "Dispensers and droppers", "Раздатчики и выбрасыватели");
        add("shulker_box", "Shulker boxes", "Шалкеровые ящики");
        add("hopper", "Hoppers", "Воронки");
        add("furnace", "Furnaces", "Печи");
        add("blast_furnace", "Blast furnaces", "Плавильные печи");
        add("smoker", "Smokers", "Коптильни");
        add("brewing_stand", "Brewing stands", "Зельеварки");
        add("crafting", "Crafting tables and recipe books", "Верстаки и их книги рецептов");
        add("crafter_3x3", "Crafters", "Автоматические верстаки");
        add("anvil", "Anvils", "Наковальни");
        add("enchantment", "Enchanting tables", "Чародейские столы");
        add("beacon", "Beacons", "Маяки");
        add("grindstone", "Grindstones", "Точила");
        add("cartography_table", "Cartography tables", "Столы картографа");
        add("loom", "Looms", "Ткацкие станки");
        add("smithing", "Smithing tables", "Кузнечные столы");
        add("legacy_smithing", "Legacy smithing tables (1.19.4)", "Старые кузнечные столы (1.19.4)");
        add("stonecutter", "Stonecutters", "Камнерезы");
        add("merchant", "Villager trading", "Торговля с жителями");
        add("lectern", "Lecterns", "Кафедры");
        add("inventory", "Survival inventory, effects and recipe book",
                "Инвентарь выживания, эффекты и книга рецептов");
        add("creative_inventory", "Creative inventory and tabs", "Инвентарь и вкладки креатива");
        add("horse_inventory", "Horse, donkey and other mount inventories",
                "Инвентари лошадей, ослов и других ездовых животных");
        // This is the first entry that passes a title key, so forTitle("chat_screen.title")
        // resolves to minecraft:chat. The entries above can be found only by id.
        add("chat", "Chat drafts and nearby draft preview", "Черновики чата и их предпросмотр",
                "chat_screen.title");

        // Several title keys may point at one menu: both "menu.game" and "menu.paused" resolve to
        // minecraft:pause. Each key may appear only once across the whole catalog.
        add("pause", "Pause menu", "Меню паузы", "menu.game", "menu.paused");
        add("advancements", "Advancements", "Достижения", "gui.advancements");
        add("statistics", "Statistics: all tabs", "Статистика: все вкладки", "gui.stats");
        add("game_mode", "F3+F4 game mode switcher", "Переключение режима игры F3+F4");

        add("book_edit", "Writing books", "Редактирование книг", "book.edit.title", "book.editTitle");
        add("book_view", "Reading books", "Чтение книг", "book.view.title");
        add("book_sign", "Signing books", "Подписание книг", "book.sign.title");
        add("sign_edit", "Editing signs", "Редактирование табличек", "sign.edit");
        add("hanging_sign_edit", "Editing hanging signs", "Редактирование подвесных табличек",
                "hanging_sign.edit");
        add("command_block", "Command blocks", "Командные блоки", "advMode.setCommand");
        add("command_minecart", "Command block minecarts", "Вагонетки с командным блоком");
        add("structure_block", "Structure blocks", "Блоки-конструкторы");
        add("jigsaw_block", "Jigsaw blocks", "Блоки пазла");
        add("test_block", "Test blocks", "Тестовые блоки", "block.minecraft.test_block");
        add("test_instance_block", "Test instance blocks", "Блоки экземпляра теста",
                "block.minecraft.test_instance_block");

        add("options", "Main game settings", "Главное меню настроек", "options.title");
        add("video_settings", "Video settings", "Настройки графики", "options.videoTitle");
        add("sound_settings", "Music and sound settings", "Музыка и звуки", "options.sounds.title");
        add("controls", "Controls", "Управление", "controls.title");
        add("key_binds", "Key bindings", "Назначение клавиш", "controls.keybinds.title");
        add("mouse_settings", "Mouse settings", "Настройки мыши", "options.mouse_settings.title");
        add("skin_settings", "Skin customization", "Настройки внешнего вида",
                "options.skinCustomisation.title");
        add("language", "Language selection", "Выбор языка", "options.language.title");
        add("font_settings", "Font settings", "Настройки шрифта", "options.font.title");
        add("chat_settings", "Chat settings", "Настройки чата", "options.chat.title");
        add("accessibility", "Accessibility settings", "Специальные возможности",
                "options.accessibility.title");
        add("online_settings", "Online settings", "Сетевые настройки", "options.online.title");
        add("resource_packs", "Resource pack selection", "Выбор наборов ресурсов",
                "resourcePack.title");
        add("telemetry", "Telemetry settings", "Настройки телеметрии", "options.telemetry.title");
        add("credits", "Credits and attribution", "Титры и лицензии",
                "options.credits_and_attribution");
        add("world_options", "World options", "Настройки мира", "options.worldOptions.title");
        add("game_rules", "Game rules", "Правила игры", "editGamerule.title");
        add("debug_options", "Debug options", "Настройки отладки", "debug.options.title");

        add("social_interactions", "Social interactions", "Социальные взаимодействия",
                "gui.socialInteractions.title");
        add("friends", "Friends list", "Список друзей", "options.friendsList", "friends.title");
        add("report_player", "Player reporting", "Жалобы на игроков", "gui.abuseReport.title");
        add("report_chat", "Chat reports", "Жалобы на сообщения", "gui.chatReport.title");
        add("report_name", "Name reports", "Жалобы на никнеймы", "gui.abuseReport.name.title");
        add("report_skin", "Skin reports", "Жалобы на скины", "gui.abuseReport.skin.title");
        add("report_reason", "Report reason selection", "Выбор причины жалобы",
                "gui.abuseReport.reason.title");
        add("report_chat_selection", "Report message selection", "Выбор сообщений для жалобы",
                "gui.chatSelection.title");

        // WIGO's own ids go through entry rather than add, so they keep their wigo: prefix instead
        // of getting minecraft:.
        entry(OTHER, "Other vanilla screens and confirmation dialogs",
                "Прочие ванильные экраны и окна подтверждения");
        entry(UNSUPPORTED, "Name of an unsupported menu (no contents)",
                "Название неподдерживаемого меню (без содержимого)");
        entry(SETTINGS, "WIGO settings (F8)", "Настройки WIGO (F8)");
    }

    private MenuCatalog() {
    }

    /**
     * Vanilla shorthand: add("hopper", ...) registers the id minecraft:hopper.
     */
    private static void add(String name, String english, String russian, String... titles) {
        entry("minecraft:" + name, english, russian, titles);
    }

    /**
     * Registers one menu in all three indexes. A repeated id or title key throws
     * IllegalStateException. Thrown from the static block, this makes class initialisation fail
     * with ExceptionInInitializerError, so a duplicate shows up on first use of the class.
     */
    private static void entry(String id, String english, String russian, String... titles) {
        Menu menu = new Menu(id, english, russian, List.of(titles));

        // put returns the previous mapping, so a non-null result means the id was already present;
        // the check runs before the menu is appended to the list.
        if (byId.put(id, menu) != null) {
            throw new IllegalStateException("Duplicate menu " + id);
        }

        menus.add(menu);

        // A title key that is already mapped makes the whole registration fail rather than
        // silently redirecting that key to a second menu.
        for (String title : titles) {
            if (byTitle.put(title, id) != null) {
                throw new IllegalStateException("Duplicate title " + title);
            }
        }
    }

    /**
     * Read-only view over the internal list in registration order; modifying it throws
     * UnsupportedOperationException.
     */
    public static List<Menu> menus() {
        return Collections.unmodifiableList(menus);
    }

    /**
     * True only for ids registered in the static block, including the three wigo: ids.
     */
    public static boolean known(String id) {
        return byId.containsKey(id);
    }

    /**
     * Unlisted or null keys fall back to OTHER, so the result is never null.
     */
    public static String forTitle(String translationKey) {
        return byTitle.getOrDefault(translationKey, OTHER);
    }
}
