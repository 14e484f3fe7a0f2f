// Rewrites the video player's android.support.v7 references to androidx (its support library is not served).
import java.nio.file.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites, in place, every .class file found under the directory given as the first argument.
 */
public class Remap {
    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // The prefix is cut by its length: "android/support/v7/app/" is 23 characters, so
                // "android/support/v7/app/AppCompatActivity" becomes
                // "androidx/appcompat/app/AppCompatActivity"; any other name passes unchanged.
                return name.startsWith("android/support/v7/app/") ? "androidx/appcompat/app/" + name.substring(23)
                        : name.startsWith("android/support/v7/view/") ? "androidx/appcompat/view/" + name.substring(24) : name;
            }
        };
        try (var files = Files.walk(Paths.get(args[0]))) {
            // The cast turns the stream into an Iterable, so the loop body can throw the checked
            // IOException of the file reads.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
