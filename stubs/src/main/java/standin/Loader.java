// Stand-in for the host: which loader (fabric, forge, neoforge) the stand-in game plays.
package standin;

public final class Loader {
    private Loader() {}

    public static String name() {
        return System.getProperty("standin.loader", "fabric");
    }
}
