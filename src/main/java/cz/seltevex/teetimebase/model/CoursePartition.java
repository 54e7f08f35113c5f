/*
 * Mutable pair of a numeric partition identifier and its name; a new instance starts with
 * identifier 0 and a null name.
 */
package cz.seltevex.teetimebase.model;

public class CoursePartition {
    private int partitionId;
    private String name;

    public int getPartitionId() {
        return partitionId;
    }

    public void setPartitionId(int partitionId) {
        this.partitionId = partitionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
