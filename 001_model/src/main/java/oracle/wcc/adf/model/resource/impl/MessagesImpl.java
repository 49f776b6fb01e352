/*
 * Supplies the fixed catalogue of message numbers and their log levels to the Messages base class,
 * which reaches it through the overridden getters. The static initializer fills a HashMap keyed by
 * the decimal string of each number, and only then builds the single instance, so the map is
 * complete before getInstance can hand that instance out. The component number and prefix are
 * literals returned on every call. Nothing in this class adds or removes entries after class
 * initialization.
 */
package oracle.wcc.adf.model.resource.impl;

import java.util.HashMap;
import java.util.Map;

import oracle.wcc.adf.model.WccLogger.LogLevel;

/**
 * Contains all information about all messages of oracle.wcc.adf.model.
 *
 */
public final class MessagesImpl extends Messages {

  /**
   * Private, so the object created at the end of the static block is the only instance; the class
   * is also final, so no subclass can add another.
   */
  private MessagesImpl() {
    super();
  }

  /**
   * Returns the instance built as the last step of the static block, after every map entry already
   * exists.
   */
  public static final Messages getInstance() { return INSTANCE; }

  /**
   * Returns a literal, so every caller sees the same component number.
   */
  @Override
  public final long getComponentNumber() { return 20100707L; }

  /**
   * A fixed literal that every message of this class shares.
   */
  @Override
  public final String getPrefix() { return "WCC-ADF"; }

  /**
   * Hands the base class the same map object each time rather than a copy, so any change made
   * through it would be seen by every later lookup.
   */
  @Override
  protected final Map<String, Message> getMessagesMap() { return MAP; }

  /**
   * The cache of messages.
   */
  private static final Map<String, Message> MAP;

  /**
   * Same literal as NamingConstants.BUILD_TIMESTAMP but declared separately, so changing one does
   * not update the other.
   */
  public static final long BUILD_TIMESTAMP = 1793066459258L;
  
  /**
   * Singleton instance of Messages.
   */
  private static final Messages INSTANCE;

  static {
    // Created before any entry and before INSTANCE, because static initializers run in textual
    // order and every put below needs a non-null map.
    MAP = new HashMap<String, Message>();
    // Reused holder for each new Message; its initial null is always overwritten before it is
    // first read.
    Message msg = null;

    // Each pair puts a Message under the string form of its own number; for example, "10003" maps
    // to Message(10003, WARNING). A lookup with a key not written here, or with an Integer instead
    // of a String, gets null from HashMap.get.
    msg = new Message(10000, LogLevel.INCIDENT_ERROR);
    MAP.put("10000", msg);

    msg = new Message(10001, LogLevel.SEVERE);
    MAP.put("10001", msg);

    msg = new Message(10002, LogLevel.SEVERE);
    MAP.put("10002", msg);

    msg = new Message(10003, LogLevel.WARNING);
    MAP.put("10003", msg);

    msg = new Message(10004, LogLevel.SEVERE);
    MAP.put("10004", msg);

    msg = new Message(10005, LogLevel.SEVERE);
    MAP.put("10005", msg);
    
    msg = new Message(10006, LogLevel.INFO);
    MAP.put("10006", msg);
    
    msg = new Message(10007, LogLevel.WARNING);
    MAP.put("10007", msg);

    msg = new Message(10008, LogLevel.WARNING);
    MAP.put("10008", msg);        
            
    msg = new Message(10009, LogLevel.INFO);
    MAP.put("10009", msg);
    
    msg = new Message(10010, LogLevel.INFO);
    MAP.put("10010", msg);    
    
    msg = new Message(10011, LogLevel.SEVERE);
    MAP.put("10011", msg);    


    // Numbers are grouped into blocks of hundreds (10000, 10200, 10400, ...) with gaps between
    // them. A repeated key would silently replace the earlier entry, so a new number must not
    // reuse one already listed.
    msg = new Message(10200, LogLevel.WARNING);
    MAP.put("10200", msg);

    msg = new Message(10201, LogLevel.WARNING);
    MAP.put("10201", msg);

    msg = new Message(10202, LogLevel.WARNING);
    MAP.put("10202", msg);
    
    msg = new Message(10203, LogLevel.SEVERE);
    MAP.put("10203", msg);
    

    msg = new Message(10400, LogLevel.WARNING);
    MAP.put("10400", msg);
    
    msg = new Message(10401, LogLevel.WARNING);
    MAP.put("10401", msg);
    
    

    msg = new Message(10600, LogLevel.SEVERE);
    MAP.put("10600", msg);

    msg = new Message(10601, LogLevel.SEVERE);
    MAP.put("10601", msg);
    
    msg = new Message(10602, LogLevel.SEVERE);
    MAP.put("10602", msg);

    

    msg = new Message(10700, LogLevel.INFO);
    MAP.put("10700", msg);

    msg = new Message(10701, LogLevel.SEVERE);
    MAP.put("10701", msg);
    
    msg = new Message(10702, LogLevel.SEVERE);
    MAP.put("10702", msg);
    
    msg = new Message(10703, LogLevel.WARNING);
    MAP.put("10703", msg);
    

    msg = new Message(10801, LogLevel.SEVERE);
    MAP.put("10801", msg);
        
    msg = new Message(10802, LogLevel.SEVERE);
    MAP.put("10802", msg);
    
        
    msg = new Message(10900, LogLevel.SEVERE);
    MAP.put("10900", msg);
    
    msg = new Message(10901, LogLevel.WARNING);
    MAP.put("10901", msg);
    
    msg = new Message(10902, LogLevel.SEVERE);
    MAP.put("10902", msg);
    

    msg = new Message(11000, LogLevel.SEVERE);
    MAP.put("11000", msg);
    
    msg = new Message(11001, LogLevel.SEVERE);
    MAP.put("11001", msg);
    
    msg = new Message(11002, LogLevel.INFO);
    MAP.put("11002", msg);
    
    msg = new Message(11003, LogLevel.INFO);
    MAP.put("11003", msg);

    msg = new Message(11004, LogLevel.SEVERE);
    MAP.put("11004", msg);
    
    msg = new Message(11005, LogLevel.INFO);
    MAP.put("11005", msg);
    
    msg = new Message(11006, LogLevel.SEVERE);
    MAP.put("11006", msg);

    msg = new Message(11400, LogLevel.SEVERE);
    MAP.put("11400", msg);
    
    // The level is chosen per entry, not per block: 11400 through 11404 mix SEVERE, USER_ERROR and
    // INCIDENT_ERROR.
    msg = new Message(11401, LogLevel.USER_ERROR);
    MAP.put("11401", msg);    
    
    msg = new Message(11402, LogLevel.INCIDENT_ERROR);
    MAP.put("11402", msg);

    msg = new Message(11403, LogLevel.INCIDENT_ERROR);
    MAP.put("11403", msg);
    
    msg = new Message(11404, LogLevel.SEVERE);
    MAP.put("11404", msg);
    
    // Numbering jumps from 11404 to 11420; only the numbers listed here resolve.
    msg = new Message(11420, LogLevel.USER_ERROR);
    MAP.put("11420", msg);

    msg = new Message(11600, LogLevel.INCIDENT_ERROR);
    MAP.put("11600", msg);



    msg = new Message(11800, LogLevel.SEVERE);
    MAP.put("11800", msg);
    
    msg = new Message(11801, LogLevel.WARNING);
    MAP.put("11801", msg);

    msg = new Message(11802, LogLevel.SEVERE);
    MAP.put("11802", msg);
    
    msg = new Message(11803, LogLevel.SEVERE);
    MAP.put("11803", msg);
    
    msg = new Message(11804, LogLevel.USER_ERROR);
    MAP.put("11804", msg);
    
    msg = new Message(11805, LogLevel.SEVERE);
    MAP.put("11805", msg);
    
    msg = new Message(11806, LogLevel.USER_ERROR);
    MAP.put("11806", msg);
    
    msg = new Message(11807, LogLevel.USER_ERROR);
    MAP.put("11807", msg);
    
    msg = new Message(11808, LogLevel.SEVERE);
    MAP.put("11808", msg);

    // From here through 12805, every entry uses USER_ERROR.
    msg = new Message(12411, LogLevel.USER_ERROR);
    MAP.put("12411", msg);
    
    msg = new Message(12416, LogLevel.USER_ERROR);
    MAP.put("12416", msg);
    
    msg = new Message(12417, LogLevel.USER_ERROR);
    MAP.put("12417", msg);
    
    msg = new Message(12418, LogLevel.USER_ERROR);
    MAP.put("12418", msg);
    
    msg = new Message(12419, LogLevel.USER_ERROR);
    MAP.put("12419", msg);
    
    msg = new Message(12420, LogLevel.USER_ERROR);
    MAP.put("12420", msg);
    
    msg = new Message(12421, LogLevel.USER_ERROR);
    MAP.put("12421", msg);
    
    msg = new Message(12422, LogLevel.USER_ERROR);
    MAP.put("12422", msg);
    
    msg = new Message(12423, LogLevel.USER_ERROR);
    MAP.put("12423", msg);
    
    msg = new Message(12424, LogLevel.USER_ERROR);
    MAP.put("12424", msg);
    
    msg = new Message(12425, LogLevel.USER_ERROR);
    MAP.put("12425", msg);
    
    msg = new Message(12430, LogLevel.USER_ERROR);
    MAP.put("12430", msg);
    
    msg = new Message(12431, LogLevel.USER_ERROR);
    MAP.put("12431", msg);
    
    msg = new Message(12432, LogLevel.USER_ERROR);
    MAP.put("12432", msg);

    msg = new Message(12433, LogLevel.USER_ERROR);
    MAP.put("12433", msg);

    msg = new Message(12434, LogLevel.USER_ERROR);
    MAP.put("12434", msg);

    msg = new Message(12435, LogLevel.USER_ERROR);
    MAP.put("12435", msg);

    msg = new Message(12436, LogLevel.USER_ERROR);
    MAP.put("12436", msg);
    
    msg = new Message(12437, LogLevel.USER_ERROR);
    MAP.put("12437", msg);
    
    msg = new Message(12438, LogLevel.USER_ERROR);
    MAP.put("12438", msg);
    
    msg = new Message(12439, LogLevel.USER_ERROR);
    MAP.put("12439", msg);
    
    msg = new Message(12440, LogLevel.USER_ERROR);
    MAP.put("12440", msg);

    msg = new Message(12441, LogLevel.USER_ERROR);
    MAP.put("12441", msg);

    msg = new Message(12442, LogLevel.USER_ERROR);
    MAP.put("12442", msg);

    msg = new Message(12443, LogLevel.USER_ERROR);
    MAP.put("12443", msg);

    msg = new Message(12444, LogLevel.USER_ERROR);
    MAP.put("12444", msg);
    
    msg = new Message(12470, LogLevel.USER_ERROR);
    MAP.put("12470", msg);

    msg = new Message(12471, LogLevel.USER_ERROR);
    MAP.put("12471", msg);

    msg = new Message(12472, LogLevel.USER_ERROR);
    MAP.put("12472", msg);
    
    msg = new Message(12473, LogLevel.USER_ERROR);
    MAP.put("12473", msg);

    msg = new Message(12474, LogLevel.USER_ERROR);
    MAP.put("12474", msg);
    
    msg = new Message(12475, LogLevel.USER_ERROR);
    MAP.put("12475", msg);
    
    msg = new Message(12476, LogLevel.USER_ERROR);
    MAP.put("12476", msg);
    
    msg = new Message(12480, LogLevel.USER_ERROR);
    MAP.put("12480", msg);

    msg = new Message(12490, LogLevel.USER_ERROR);
    MAP.put("12490", msg);

    msg = new Message(12495, LogLevel.USER_ERROR);
    MAP.put("12495", msg);

    msg = new Message(12800, LogLevel.USER_ERROR);
    MAP.put("12800", msg);
    
    msg = new Message(12801, LogLevel.USER_ERROR);
    MAP.put("12801", msg);
    
    msg = new Message(12802, LogLevel.USER_ERROR);
    MAP.put("12802", msg);
    
    msg = new Message(12803, LogLevel.USER_ERROR);
    MAP.put("12803", msg);
    
    msg = new Message(12804, LogLevel.USER_ERROR);
    MAP.put("12804", msg);
    
    msg = new Message(12805, LogLevel.USER_ERROR);
    MAP.put("12805", msg);
        
    // The only entry at SYSTEM_ALERT level.
    msg = new Message(14001, LogLevel.SYSTEM_ALERT);
    MAP.put("14001", msg);

    msg = new Message(20200, LogLevel.WARNING);
    MAP.put("20200", msg);
    
    // INCIDENT_ERROR also appears on 10000, 11402, 11403 and 11600; the level is stored in each
    // Message, so editing it here changes only that one message.
    msg = new Message(30000, LogLevel.INCIDENT_ERROR);
    MAP.put("30000", msg);
	
    msg = new Message(30001, LogLevel.INCIDENT_ERROR);
    MAP.put("30001", msg);
	
    msg = new Message(30002, LogLevel.SEVERE);
    MAP.put("30002", msg);    

    // Built last so the map is fully populated before the instance exists. If MAP were assigned
    // after this line, the Messages constructor reached through super() would run while MAP is
    // still null, and any getMessagesMap call made during it would return null.
    INSTANCE = new MessagesImpl();
  }
}
