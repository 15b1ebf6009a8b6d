// Stand-in for the YAKE keyword extractor library (home.tut.yake), written from the published YAKE method.
package home.tut.yake;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Yake {
	public enum DedupAlg {
		jaro
	}

	public record KeywordExtractorOutput(String key, double value) {
	}

	public static class KeywordExtractor {
		static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{M}\\p{N}]+(?:['’_.-][\\p{L}\\p{M}\\p{N}]+)*|[^\\s\\p{L}\\p{M}\\p{N}]");
		final int n, window, top;
		final double threshold;
		final Set<String> stop = new HashSet<>();
		int stopLen = 1;

		static class Term {
			int tf, upper, acronym;
			boolean stop;
			double score;
			List<Integer> sents = new ArrayList<>();
			Map<String, Integer> left = new HashMap<>(), right = new HashMap<>();
		}

		static class Cand {
			List<String> words;
			boolean[] stop;
			int tf;
			double score;
		}

		public KeywordExtractor(String language, int maxNgramSize, double dedupThreshold, DedupAlg dedup,
				int windowSize, int top, Collection<String> stopwords) throws IOException {
			n = maxNgramSize;
			threshold = dedupThreshold;
			window = windowSize;
			this.top = top;
			if (stopwords == null) {
				Path p = Path.of(System.getProperty("user.dir"), "resources", "StopwordsList", "stopwords_" + language + ".txt");
				stopwords = Files.exists(p) ? Files.readAllLines(p) : List.of();
			}
			for (String s : stopwords) {
				s = s.toLowerCase(Locale.ROOT).replace('_', ' ').trim().replaceAll("\\s+", " ");
				if (!s.isEmpty()) {
					stop.add(s);
					stopLen = Math.max(stopLen, s.split(" ").length);
				}
			}
		}

		public List<KeywordExtractorOutput> extract_keywords(String text) {
			Map<String, Term> terms = new HashMap<>();
			List<List<String>> chunks = new ArrayList<>();
			List<boolean[]> stops = new ArrayList<>();
			int nSent = 0;
			for (String sentence : text.split("(?<=[.!?…])\\s+|\\n\\s*\\n")) {
				Matcher m = TOKEN.matcher(sentence);
				List<String> chunk = new ArrayList<>();
				boolean found, first = true;
				do {
					found = m.find();
					String w = found ? m.group() : "";
					if (w.codePoints().anyMatch(Character::isLetter)) {
						String lw = w.toLowerCase(Locale.ROOT);
						Term t = terms.computeIfAbsent(lw, k -> new Term());
						t.tf++;
						t.sents.add(nSent);
						if (w.length() > 1 && w.equals(w.toUpperCase(Locale.ROOT)))
							t.acronym++;
						else if (!first && Character.isUpperCase(w.codePointAt(0)))
							t.upper++;
						first = false;
						for (int j = Math.max(0, chunk.size() - window); j < chunk.size(); j++) {
							t.left.merge(chunk.get(j), 1, Integer::sum);
							terms.get(chunk.get(j)).right.merge(lw, 1, Integer::sum);
						}
						chunk.add(lw);
					} else if (!chunk.isEmpty()) {
						boolean[] st = new boolean[chunk.size()];
						for (int i = 0; i < st.length; i++)
							for (int l = Math.min(stopLen, st.length - i); l > 0; l--)
								if (stop.contains(String.join(" ", chunk.subList(i, i + l))))
									for (int k = i; k < i + l; k++) {
										st[k] = true;
										terms.get(chunk.get(k)).stop = true;
									}
						chunks.add(chunk);
						stops.add(st);
						chunk = new ArrayList<>();
					}
				} while (found);
				if (!first)
					nSent++;
			}
			double mean = 0, sd = 0, maxTf = 0, valid = terms.values().stream().filter(t -> !t.stop).count();
			for (Term t : terms.values()) {
				maxTf = Math.max(maxTf, t.tf);
				mean += t.stop ? 0 : t.tf / valid;
			}
			for (Term t : terms.values())
				sd += t.stop ? 0 : (t.tf - mean) * (t.tf - mean) / valid;
			sd = Math.sqrt(sd);
			for (Term t : terms.values()) {
				int h = t.sents.size() / 2;
				double median = t.sents.size() % 2 == 1 ? t.sents.get(h) : (t.sents.get(h - 1) + t.sents.get(h)) / 2.0;
				double rel = 1 + (spread(t.left) + spread(t.right)) * t.tf / maxTf;
				double position = Math.log(Math.log(3 + median));
				double casing = Math.max(t.upper, t.acronym) / (1 + Math.log(t.tf));
				double sentences = new HashSet<>(t.sents).size() / (double) nSent;
				t.score = rel * position / (casing + t.tf / (mean + sd) / rel + sentences / rel);
			}
			Map<String, Cand> cands = new HashMap<>();
			for (int c = 0; c < chunks.size(); c++) {
				List<String> chunk = chunks.get(c);
				boolean[] st = stops.get(c);
				for (int i = 0; i < chunk.size(); i++)
					for (int j = i; j < Math.min(chunk.size(), i + n) && !st[i]; j++) {
						if (st[j])
							continue;
						int a = i, b = j + 1;
						Cand cand = cands.computeIfAbsent(String.join(" ", chunk.subList(a, b)), k -> new Cand());
						cand.words = chunk.subList(a, b);
						cand.stop = Arrays.copyOfRange(st, a, b);
						cand.tf++;
					}
			}
			for (Cand cand : cands.values()) {
				double prod = 1, sum = 0;
				for (int k = 0; k < cand.words.size(); k++) {
					Term t = terms.get(cand.words.get(k));
					if (!cand.stop[k]) {
						prod *= t.score;
						sum += t.score;
					} else {
						Term prev = terms.get(cand.words.get(k - 1));
						double p = prev.right.getOrDefault(cand.words.get(k), 0) / (double) prev.tf
								* t.right.getOrDefault(cand.words.get(k + 1), 0) / t.tf;
						prod *= 2 - p;
						sum -= 1 - p;
					}
				}
				cand.score = prod / (cand.tf * (1 + sum));
			}
			List<Map.Entry<String, Cand>> sorted = new ArrayList<>(cands.entrySet());
			sorted.sort(Comparator.comparingDouble(e -> e.getValue().score));
			List<KeywordExtractorOutput> out = new ArrayList<>();
			for (Map.Entry<String, Cand> e : sorted)
				if (out.size() < top && out.stream().noneMatch(o -> jaro(o.key(), e.getKey()) > threshold))
					out.add(new KeywordExtractorOutput(e.getKey(), e.getValue().score));
			return out;
		}

		static double spread(Map<String, Integer> context) {
			return context.isEmpty() ? 0 : context.size() / (double) context.values().stream().mapToInt(i -> i).sum();
		}

		static double jaro(String a, String b) {
			int r = Math.max(0, Math.max(a.length(), b.length()) / 2 - 1), m = 0, t = 0;
			boolean[] ma = new boolean[a.length()], mb = new boolean[b.length()];
			for (int i = 0; i < a.length(); i++)
				for (int j = Math.max(0, i - r); j <= Math.min(b.length() - 1, i + r); j++)
					if (!mb[j] && a.charAt(i) == b.charAt(j)) {
						ma[i] = mb[j] = true;
						m++;
						break;
					}
			if (m == 0)
				return 0;
			for (int i = 0, j = 0; i < a.length(); i++)
				if (ma[i]) {
					while (!mb[j])
						j++;
					if (a.charAt(i) != b.charAt(j++))
						t++;
				}
			return (m / (double) a.length() + m / (double) b.length() + (m - t / 2.0) / m) / 3;
		}
	}
}
