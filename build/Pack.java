// Build step, not part of the game: writes every file of a folder, in name order, into one pack
// in the layout PackFile reads (count; per entry name length, data length, name, data).
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class Pack {
    public static void main(String[] args) throws Exception {
        File[] files = new File(args[0]).listFiles(File::isFile);
        Arrays.sort(files);
        File out = new File(args[1]);
        out.getParentFile().mkdirs();
        try (DataOutputStream pack = new DataOutputStream(new FileOutputStream(out))) {
            pack.writeInt(files.length);
            for (File file : files) {
                byte[] name = file.getName().getBytes("US-ASCII");
                byte[] data = Files.readAllBytes(file.toPath());
                pack.writeInt(name.length);
                pack.writeInt(data.length);
                pack.write(name);
                pack.write(data);
            }
        }
    }
}
