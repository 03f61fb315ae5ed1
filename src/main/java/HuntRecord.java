/**
 * One animal taken: species, trophy flag, weight and the points it scored.
 */
public final class HuntRecord {
    public int animalId;
    public boolean isTrophy;
    public int weight;
    // basePoints + bonusPoints
    public int totalPoints;
    /**
     * extraPoints is not part of totalPoints.
     */
    public int basePoints;
    public int bonusPoints;
    // size-based extra, 0 for trophy animals
    public int extraPoints;
}
