/**
 * Holds the game's fixed text as rows of 39 strings looked up by index, and getString always reads
 * row 0. Both rows list the same texts at the same indices and differ only in the paragraph breaks
 * of the last, long text. The code here uses index 2 for the high-scores title, 24 for the name
 * prompt and 25 for the OK command.
 */
public final class StringTable
{

  /**
   * Holds no state; all access goes through the static getString.
   */
  public StringTable()
  {
  }

  /**
   * Valid indices are 0 to 38; any other index throws ArrayIndexOutOfBoundsException. Indices 17
   * and 26 both hold "Actions".
   */
  public static String getString(int i)
  {
    return table[0][i];
  }

  /**
   * Entries are positional: inserting or removing one shifts every later index that callers rely
   * on, so both rows must change together.
   */
  private static final String table[][] = {
    {
      "Resume",           
      "New game",
      "High scores",      
      "Game controls",    
      "How to play",      
      "Credits",          
      "Quit",             
      "Loading, please wait...",          
      "Presents",                         
      "Level",            
      "No More Matches", 
      "The End",          
      "Level Completed",  
      "Time is up",       
      "Press 5 to Start", 
      "Controls",        
      "Keys",           
      "Actions",           
      "Move up",         
      "move down",         
      "Move left",        
      "Move right",         
      "Select",            
      "Menu",              
      "Enter your name",   
      "OK",                
      "Actions",           
      "Score",             
      "That tile is not free",            
      "Pause",             
      "Paused",            
      "Music On",          
      "Music Off",         
      "Sound On",          
      "Sound Off",         
      "Back",              
      "Start",             
      "Continue", 
      "Stack Match 2 is a very addictive puzzle game. The objective of the game is to remove as many tiles as possible and as quickly as possible. Be careful! More levels, faster the timer will tick down.\n\nPlay Stack Match by clicking on pairs of matching free tiles. A tile is free if it can slide to the left or to the right without pushing another tile.\n\nThe cursor shape also indicates whether the tile is free or not. When you see two free tiles that match, click on one of them, then click on the other. They will be removed.\n\nThere are some tiles that don't look the same, but will match each other anyway: The zodiac tiles match each other, and the death sign tiles match each other."
    },
    {
      "Resume",           
      "New game",
      "High scores",      
      "Game controls",    
      "How to play",      
      "Credits",          
      "Quit",             
      "Loading, please wait...",          
      "Presents",                         
      "Level",            
      "No More Matches", 
      "The End",          
      "Level Completed",  
      "Time is up",       
      "Press 5 to Start", 
      "Controls",        
      "Keys",           
      "Actions",           
      "Move up",           
      "move down",         
      "Move left",         
      "Move right",         
      "Select",            
      "Menu",              
      "Enter your name",   
      "OK",                
      "Actions",           
      "Score",          
      "That tile is not free",           
      "Pause",             
      "Paused",            
      "Music On",          
      "Music Off",         
      "Sound On",          
      "Sound Off",         
      "Back",              
      "Start",             
      "Continue",  
      "Stack Match 2 is a very addictive puzzle game. The objective of the game is to remove as many tiles as possible and as quickly as possible. Be careful! More levels, faster the timer will tick down.\nPlay Stack Match by clicking on pairs of matching free tiles. A tile is free if it can slide to the left or to the right without pushing another tile.\nThe cursor shape also indicates whether the tile is free or not. When you see two free tiles that match, click on one of them, then click on the other. They will be removed.\nThere are some tiles that don't look the same, but will match each other anyway: The zodiac tiles match each other, and the death sign tiles match each other."
    }
  };
}
