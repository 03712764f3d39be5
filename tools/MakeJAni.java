import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Builds the game data file /png/240x320.jAni from a plain-text description (see tools/jani.txt
 * for the line kinds). JDK only. Run: java tools/MakeJAni.java tools/jani.txt OUT.jAni
 *
 * Layout written (the format SpriteSheet.loadFromResource reads):
 *   range entries 0..S-1 = sequences, then all layer entries, then all child entries, in order;
 *   each child owns its own records; SPARE default records are appended at the end.
 *   Chunk order 4,5,3,1,2,6 (the chunks read with a single dis.read come first).
 */
public class MakeJAni
{
	static final int SPARE = 128;

	public static void main(String[] args) throws IOException
	{
		short[] def = new short[8];
		TreeMap<Integer, TreeMap<Integer, int[]>> seqs = new TreeMap<>(); // seq -> layer -> {children, frames}
		Map<String, Integer> childFrames = new HashMap<>();               // "s l c" -> frames
		Map<String, short[]> recs = new HashMap<>();                      // "s l c f" -> leading words
		List<String> images = new ArrayList<>();
		List<List<String>> groups = new ArrayList<>();
		int lineNo = 0;
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8))
		{
			lineNo++;
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] t = line.trim().split("\\s+");
			try
			{
				switch (t[0])
				{
				case "D": def = words(t, 1); break;
				case "G": while (groups.size() < Integer.parseInt(t[1])) groups.add(new ArrayList<>()); break;
				case "L": seqs.computeIfAbsent(num(t[1]), k -> new TreeMap<>())
						.put(num(t[2]), new int[] {num(t[3]), t.length > 4 ? num(t[4]) : 1}); break;
				case "C": childFrames.put(t[1] + " " + t[2] + " " + t[3], num(t[4])); break;
				case "R": recs.put(t[1] + " " + t[2] + " " + t[3] + " " + t[4], words(t, 5)); break;
				case "I": images.add(t[1]); break;
				case "N":
				{
					String[] p = line.split(" ", 3);
					groups.get(num(p[1])).add(p.length > 2 ? p[2] : "");
					break;
				}
				default: throw new IllegalArgumentException("unknown line kind");
				}
			} catch (RuntimeException e)
			{
				throw new IllegalArgumentException(args[0] + ":" + lineNo + ": " + e + ": " + line);
			}
		}

		// Every sequence 0..max and every layer 0..max of a sequence exists; unlisted ones get 1 child x 1 frame.
		int seqCount = seqs.lastKey() + 1;
		List<int[]> layers = new ArrayList<>();   // {seq, layer, children, frames}
		int[] firstLayer = new int[seqCount];
		int[] layerCount = new int[seqCount];
		for (int s = 0; s < seqCount; s++)
		{
			TreeMap<Integer, int[]> ls = seqs.getOrDefault(s, new TreeMap<>());
			firstLayer[s] = layers.size();
			layerCount[s] = ls.isEmpty() ? 1 : ls.lastKey() + 1;
			for (int l = 0; l < layerCount[s]; l++)
			{
				int[] v = ls.getOrDefault(l, new int[] {1, 1});
				layers.add(new int[] {s, l, v[0], v[1]});
			}
		}
		int childTotal = 0;
		for (int[] ly : layers)
			childTotal += ly[2];
		int entries = seqCount + layers.size() + childTotal;
		short[] start = new short[entries], end = new short[entries];
		List<short[]> records = new ArrayList<>();
		Set<String> used = new HashSet<>();
		int child = seqCount + layers.size();
		for (int s = 0; s < seqCount; s++)
		{
			start[s] = (short) (seqCount + firstLayer[s]);
			end[s] = (short) (seqCount + firstLayer[s] + layerCount[s] - 1);
		}
		for (int i = 0; i < layers.size(); i++)
		{
			int[] ly = layers.get(i);
			start[seqCount + i] = (short) child;
			end[seqCount + i] = (short) (child + ly[2] - 1);
			for (int c = 0; c < ly[2]; c++, child++)
			{
				String key = ly[0] + " " + ly[1] + " " + c;
				int frames = childFrames.getOrDefault(key, ly[3]);
				used.add(key);
				start[child] = (short) records.size();
				for (int f = 0; f < frames; f++)
				{
					short[] given = recs.get(key + " " + f);
					used.add(key + " " + f);
					short[] r = Arrays.copyOf(def, Math.max(def.length, given == null ? 0 : given.length));
					if (given != null)
						System.arraycopy(given, 0, r, 0, given.length);
					records.add(r);
				}
				end[child] = (short) (records.size() - 1);
			}
		}
		for (String k : childFrames.keySet())
			if (!used.contains(k)) throw new IllegalArgumentException("C outside its layer: " + k);
		for (String k : recs.keySet())
			if (!used.contains(k)) throw new IllegalArgumentException("R outside its child: " + k);
		for (int i = 0; i < SPARE; i++)
			records.add(def.clone());
		if (records.size() > Short.MAX_VALUE || entries > Short.MAX_VALUE)
			throw new IllegalArgumentException("too many records");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(6);
		out.writeByte(4);                          // frame delays: 1 tick per child entry
		out.writeShort(childTotal);
		for (int i = 0; i < childTotal; i++) out.writeByte(1);
		out.writeByte(5);                          // frame flags: all 0
		out.writeShort(childTotal);
		out.write(new byte[childTotal]);
		out.writeByte(3);                          // range tree
		out.writeShort(entries);
		for (short v : start) out.writeShort(v);
		out.writeShort(entries);
		for (short v : end) out.writeShort(v);
		out.writeByte(1);                          // image paths (ASCII)
		out.writeShort(images.size());
		for (String p : images) { out.writeShort(p.length()); out.writeBytes(p); }
		out.writeByte(2);                          // text groups
		out.writeShort(groups.size());
		for (List<String> g : groups)
		{
			out.writeShort(g.size());
			for (String row : g) out.writeUTF(row);
		}
		out.writeByte(6);                          // records
		out.writeShort(records.size());
		for (short[] r : records)
		{
			out.writeShort(r.length);
			for (short v : r) out.writeShort(v);
		}
		out.flush();
		Path target = Paths.get(args[1]);
		if (target.getParent() != null) Files.createDirectories(target.getParent());
		Files.write(target, bytes.toByteArray());
		System.out.println(args[1] + ": " + seqCount + " seqs, " + layers.size() + " layers, " + childTotal
				+ " children, " + records.size() + " records, " + groups.size() + " groups, " + bytes.size() + " bytes");
	}

	static int num(String s)
	{
		return Integer.decode(s);
	}

	static short[] words(String[] t, int from)
	{
		short[] w = new short[t.length - from];
		for (int i = 0; i < w.length; i++)
		{
			int v = num(t[from + i]);
			if (v < -32768 || v > 65535) throw new IllegalArgumentException("word out of range: " + v);
			w[i] = (short) v;
		}
		return w;
	}
}
