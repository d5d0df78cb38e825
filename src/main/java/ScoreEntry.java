/**
 * One row of the high score table: a player's name and score.
 */
public final class ScoreEntry
{

  /**
   * The fields are public and may be read and set directly.
   */
  public ScoreEntry(String name, int score)
  {
    this.name = name;
    this.score = score;
  }

  public String name;
  public int score;
}
