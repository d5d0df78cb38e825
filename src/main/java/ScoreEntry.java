/**
 * One row of the high score table: a player's name and score.
 */
public final class ScoreEntry
{

  public ScoreEntry(String s, int i)
  {
    name = s;
    score = i;
  }

  public String name;
  public int score;
}
