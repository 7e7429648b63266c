/*
 * Maps between cluster CSV text and typed values. parseHeader turns a header line into a column
 * position for each known field name. The parse helpers read a row's split tokens at those
 * positions and fall back to a zero, false or empty default when a field has no column. toCsv does
 * the reverse, writing a header and one line per Cluster that cover nine of the twelve known
 * names.
 */
package dalladex.lib;

import java.util.Arrays;

final class ClusterCsvCodec {

    /**
     * Order matters: parseHeader returns offsets indexed by position in this array, and callers
     * read them by fixed index, such as 2 for clusterId and 10 for deleted.
     */
    private static final String[] HEADER_NAMES = {
            "override", "real", "clusterId", "latitude",
            "longitude", "bearing", "speed", "accuracy",
            "speedSignValue", "schoolZone", "deleted", "updatedAt"
    };

    // CSV parsing

    static byte[] parseHeader(String headerLine) {
        // Each slot starts at -1, meaning the field has no column; every parse helper returns its
        // default for -1.
        byte[] offsets = new byte[HEADER_NAMES.length];
        Arrays.fill(offsets, (byte) -1);
        byte offset = 0;
        for (String headerCandidate : headerLine.split(",")) {
            byte targetIndex = 0;
            // targetIndex ends equal to HEADER_NAMES.length when no name matches, so unknown
            // columns are skipped but still advance offset. Example: "clusterId,foo,latitude"
            // gives offsets[2]=0 and offsets[3]=2. A repeated name keeps its last column.
            for (String headerName : HEADER_NAMES) {
                if (headerCandidate.equals(headerName)) {
                    break;
                }
                targetIndex++;
            }
            if (targetIndex < HEADER_NAMES.length) {
                offsets[targetIndex] = offset;
            }
            offset++;
        }
        return offsets;
    }

    static long parseLong(String[] tokens, int index) {
        // Long.valueOf throws NumberFormatException on text that is not a whole number; the
        // TileService parsers count such rows as format errors.
        return index != -1 ? Long.valueOf(tokens[index]) : 0;
    }

    static double parseDouble(String[] tokens, int index) {
        return index != -1 ? Double.valueOf(tokens[index]) : 0.0;
    }

    static float parseFloat(String[] tokens, int index) {
        return index != -1 ? Float.valueOf(tokens[index]) : 0.0f;
    }

    static boolean parseBoolean(String[] tokens, int index) {
        // Boolean.valueOf yields true only for "true" in any letter case, so any other text reads
        // as false and this never throws.
        return index != -1 ? Boolean.valueOf(tokens[index]) : false;
    }

    static String getString(String[] tokens, int index) {
        return index != -1 ? tokens[index] : "";
    }

    // CSV generation

    static String toCsv(Cluster[] clusters) {
        StringBuilder result = new StringBuilder();
        // An empty array yields an empty string with no header line.
        if (clusters.length > 0) {
            // headers
            result.append(HEADER_NAMES[2]).append(",");
            result.append(HEADER_NAMES[3]).append(",");
            result.append(HEADER_NAMES[4]).append(",");
            result.append(HEADER_NAMES[5]).append(",");
            result.append(HEADER_NAMES[6]).append(",");
            result.append(HEADER_NAMES[7]).append(",");
            result.append(HEADER_NAMES[8]).append(",");
            result.append(HEADER_NAMES[9]).append(",");
            result.append(HEADER_NAMES[10]).append("\n");
            // content
            for (Cluster cluster : clusters) {
                result.append(cluster.clusterId).append(",");
                result.append(cluster.latitude).append(",");
                result.append(cluster.longitude).append(",");
                result.append(cluster.bearing).append(",");
                result.append(cluster.speed).append(",");
                result.append(cluster.accuracy).append(",");
                result.append(cluster.speedSignValue).append(",");
                result.append(cluster.schoolZone).append(",");
                result.append(cluster.deleted).append("\n");
            }
        }
        return result.toString();
    }
}
