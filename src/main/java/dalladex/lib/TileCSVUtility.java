/*
 * Maps CSV column names to positions when reading tile and cluster rows, and writes clusters back
 * to CSV. parseColumnOrder turns a header line into an index table whose slots follow columnNames,
 * and the getXAt helpers read a typed value at such an index, giving a default value where the
 * index is -1.
 */
package dalladex.lib;

public class TileCSVUtility {

    /**
     * A name's position here is its slot in the array that parseColumnOrder returns; toCsv writes
     * entries 2 through 10.
     */
    private static final String[] columnNames = {
            "override",
            "real",
            //cluster
            "clusterId", "latitude", "longitude", "bearing", "speed", "accuracy", "speedSignValue", "schoolZone", "deleted",
            //tile
            "updatedAt"
    };

    /**
     * For the header "latitude,foo,clusterId", slot 3 becomes 0 and slot 2 becomes 2; "foo"
     * matches nothing but still advances the column count, and unmatched slots stay -1. If a name
     * repeats, its last position wins.
     */
    static byte[] parseColumnOrder(String columnStr) {
        byte[] columnOrder = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
        byte currentCol = 0;
        for (String name: columnStr.split(",")) {
            byte currentIdx = 0;
            for (int idx = 0; idx < 12; idx++) {
                if (name.equals(columnNames[idx])) {break;}
                currentIdx++;
            }
            if (currentIdx<12) {
                columnOrder[currentIdx] = currentCol;
            }
            currentCol++;
        }
        return columnOrder;
    }

    /**
     * An index of -1 yields the default value; any other index is parsed, so malformed text throws
     * NumberFormatException and an index past the row's end throws ArrayIndexOutOfBoundsException.
     */
    static long getLongAt(String[] line, int idx){
        return idx != -1?Long.valueOf(line[idx]):0;
    }
    static double getDoubleAt(String[] line, int idx){
        return idx != -1?Double.valueOf(line[idx]):0;
    }
    static float getFloatAt(String[] line, int idx){
        return idx != -1?Float.valueOf(line[idx]):0;
    }
    /**
     * Boolean.valueOf returns true only for "true" in any letter case, so any other text reads as
     * false.
     */
    static boolean getBooleanAt(String[] line, int idx){
        return idx != -1?Boolean.valueOf(line[idx]):false;
    }
    static String getStringAt(String[] line, int idx){
        return idx != -1?line[idx]:"";
    }

    /**
     * An empty array yields an empty string with no header; otherwise the header and each row list
     * the same nine fields in the same order.
     */
    static String toCsv(Cluster[] clusters) {
        StringBuilder sb = new StringBuilder();
        if (clusters.length > 0){
            sb.append(columnNames[2]).append(",").append(columnNames[3])
                    .append(",").append(columnNames[4])
                    .append(",").append(columnNames[5])
                    .append(",").append(columnNames[6])
                    .append(",").append(columnNames[7])
                    .append(",").append(columnNames[8])
                    .append(",").append(columnNames[9])
                    .append(",").append(columnNames[10])
                    .append("\n");
            for (Cluster c: clusters) {
                sb.append(c.clusterId).append(",").append(c.latitude)
                        .append(",").append(c.longitude)
                        .append(",").append(c.bearing)
                        .append(",").append(c.speed)
                        .append(",").append(c.accuracy)
                        .append(",").append(c.speedSignValue)
                        .append(",").append(c.schoolZone)
                        .append(",").append(c.deleted)
                        .append("\n");
            }
        }
        return sb.toString();
    }
}
