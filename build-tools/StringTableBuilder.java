import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Build step (run by Maven before the resources are packed): turns the string table's text, one
 * entry a line, into the resource StringTable reads: one big-endian int32 absolute offset per
 * entry (entry i at byte 4 * i), then each entry as DataOutputStream.writeUTF writes it.
 * Usage: java StringTableBuilder.java String_VN.txt String_VN.bin
 */
public class StringTableBuilder {
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        ByteArrayOutputStream texts = new ByteArrayOutputStream();
        DataOutputStream textOut = new DataOutputStream(texts);
        int[] offsets = new int[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            offsets[i] = 4 * lines.size() + textOut.size();
            textOut.writeUTF(lines.get(i));
        }
        Files.createDirectories(Paths.get(args[1]).toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]))) {
            for (int offset : offsets) {
                out.writeInt(offset);
            }
            texts.writeTo(out);
        }
    }
}
