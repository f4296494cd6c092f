/*
 * Holds the settings of one report parameter prompt and turns its text values into PromptValue
 * objects. The constructors store the type and flags, parse the min and max bounds and the default
 * values through createValue, and pick a starting chosenValue in initValues. The flags must be set
 * before any parsing, because createValue reads them to choose between TypedValue, RangeItem and
 * ListNode. createValue understands quoted strings, ranges written with to (an underscore marks an
 * exclusive end), and DATE(...), DATETIME(...) and TIME(...) integer lists. Later, setChosenValues
 * converts objects from the dialog into PromptValues, and isValueValid checks them against the
 * bounds; for STRING prompts the bounds limit the length.
 */
package com.inet.viewer;

import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

// =========================================================================================================
/**
 * Defines parameter data for prompting the user.
 *
 */
public class PromptData {

  /**
   * Type codes stored in type; createValue, isValueValid and getIconName all switch on them, so a
   * new code needs a case in each or it falls to their default branches (an empty value, always
   * valid, the unknown icon).
   */
  public static final int         UNKNOWN = -1;

  public static final int    NUMBER =  6;

  public static final int    CURRENCY =  7;

  public static final int    BOOLEAN =  8;

  public static final int    DATE =  9;
  
  public static final int    TIME =  10;

  public static final int     STRING =  11;

  public static final int     DATETIME =  15;
  
  public static final int     BINARY =  14;

  public static final int    RANGE      = 128;
  public static final int    ARRAY      = 256;
  
  String               description;

  String name;

  private String               displayName;

  /**
   * Together with discrete and multipleAllowed, decides which PromptValue kind createValue and
   * initValues build; multipleAllowed is checked first, then discrete, then range, and otherwise a
   * ListNode is built.
   */
  boolean              range;

  boolean              discrete;

  boolean              multipleAllowed;

  /**
   * Only read here when deciding autoSelected and in equals.
   */
  boolean              allowNull;
  
  /**
   * Passed to setCompact on the values createValue builds.
   */
  boolean allowEdit;

  Icon icon;

  int type;

  // string,date,...

  Vector defaultValues = new Vector();

  /**
   * The current selection; it stays null for multi-value prompts until setChosenValues is called,
   * and for DATE or DATETIME ranges with no defaults.
   */
  PromptValue chosenValue;

  String label;

  /**
   * Parsed by createValue with the same flags as any other value; isValueValid treats a null bound
   * as open, and for STRING prompts reads the bound text as a length.
   */
  PromptValue minValue;

  PromptValue maxValue;

  /**
   * The descriptions array from the constructor, shared by the copy constructor and compared entry
   * by entry in equals.
   */
  String[]             values;
  
  boolean autoSelected;
  
  boolean readOnly;

  /**
   * Set only through setCascadingParent, which also clears autoSelected.
   */
  private String cascadingParent;
  

  // -------------------------------------------------------------------------------------------------

  public PromptData( boolean autoSelected ) {
    // Leaves every other field at its default: type 0, all flags false, no chosen value and an
    // empty defaultValues list.
    this.autoSelected = autoSelected;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Creates a new PromptData whose display name is the variable name.
   */
  public PromptData( String variableName, String module, String description, String[] defaultValues, String[] descriptions,
                     int type, boolean discrete, boolean isRange, boolean multipleAllowed, boolean allowNull,boolean allowEdit,
                     boolean readOnly,  String label, String minString, String maxString ) {
    // Passes variableName twice so it also becomes the display name, still subject to the module
    // rewrite in the main constructor.
    this( variableName, variableName, module, description, defaultValues, descriptions, type, discrete, isRange, multipleAllowed, allowNull,allowEdit,readOnly,
        label, minString, maxString );
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Creates a new PromptData.
   */
  public PromptData( String variableName, String displayName, String module, String description, String[] defaultValues, String[] descriptions,
                     int type, boolean discrete, boolean isRange, boolean multipleAllowed, boolean allowNull,boolean allowEdit,
                     boolean readOnly,  String label, String minString, String maxString ) {
    
    // name keeps the raw variable name; only the display name is rewritten below.
    name = variableName;
    Pattern pattern;
    // module must not be null; pass an empty string when there is none. For a module prompt, a
    // display name of the form #digits#rest becomes rest followed by the module in parentheses,
    // e.g. #2#Region with module Sub gives Region (Sub); other names are kept.
    if (module.length()>0){
      Matcher m=(pattern= Pattern.compile("^#(\\d+)#(.*)")).matcher(displayName);
      
      if (m.find()){
        displayName=m.group(2)+" ("+module+")";
      }
    }
    setDisplayName(displayName);
    this.description = description;
    this.values=descriptions;
    this.type = type;
    this.discrete = discrete;
    this.range = isRange;
    this.multipleAllowed = multipleAllowed;
    this.allowNull = allowNull;
    this.allowEdit = allowEdit;
    this.readOnly = readOnly;
    this.label = label;
    // The flags above must already be set, because createValue reads range, discrete,
    // multipleAllowed, type and allowEdit to pick the value kind; a null bound leaves that side
    // unbounded.
    if( minString != null ) {
      this.minValue = createValue( minString, "" );
    }
    if( maxString != null ) {
      this.maxValue = createValue( maxString, "" );
    }

    // getIconName switches on type, so this has to come after type is assigned.
    icon = new ImageIcon( ViewerUtils.getImageUrl( getIconName() ) );


    // Binary prompts, and non-nullable prompts with exactly one default, are marked autoSelected;
    // otherwise the flag keeps its default false.
    if (type==BINARY || (!allowNull && defaultValues!=null && defaultValues.length==1)){
      autoSelected=true;
    }

    // If a default cannot be parsed, the exception is logged and construction goes on; defaults
    // parsed before the failure stay in defaultValues and chosenValue stays unset.
    try{
      initValues(defaultValues,descriptions);
    } catch( Exception e ) {
      ViewerUtils.logException( e );

    }

  }
  // -------------------------------------------------------------------------------------------------

  /**
   * Creates a new PromptData from the given one.
   */
  public PromptData( PromptData pd ) {
        
    // Copies field references, not contents: the defaultValues Vector, the values array and the
    // PromptValue objects are shared with pd, so changing the list through either prompt affects
    // both.
    name = pd.name;
    setDisplayName( pd.getDisplayName());
    description = pd.description;
    type = pd.type;
    range = pd.range;
    discrete = pd.discrete;
    multipleAllowed = pd.multipleAllowed;
    allowNull = pd.allowNull;
    allowEdit = pd.allowEdit;
    readOnly = pd.readOnly;
    autoSelected = pd.autoSelected;
    values = pd.values;
    icon = pd.icon;
    label = pd.label;
    minValue=pd.minValue;
    maxValue=pd.maxValue;

    chosenValue=pd.chosenValue;

    defaultValues=pd.defaultValues;
    
    cascadingParent = pd.cascadingParent;
    
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Fills the default values and the initially chosen value.
   */
  private void initValues( String[] defaultValues, String[] descriptions ) {
    
    // With no defaults, the empty starting value follows the same order of checks as the
    // empty-text branch of createValue, but without a description or compact setting; multi-value
    // prompts and DATE or DATETIME ranges start with no value at all.
    if (defaultValues.length==0){
      if (multipleAllowed){
        chosenValue=null;
      } else if (discrete){
        chosenValue=new TypedValue(type);
      }else if (range){
        if (type==DATE || type==DATETIME){
          chosenValue=null;
        } else {
          chosenValue=new RangeItem(type);
        }
      }else{
        chosenValue=new ListNode(type);
      }
    }else{
      // Clearing first drops anything already in the list before the parsed defaults are added.
      this.defaultValues.clear();
      for( int i = 0; i < defaultValues.length; i++ ) {
        String dv=defaultValues[i];
        String desc="";
        // A description is taken only when the descriptions array is at least as long as the
        // defaults and its entry is non-null; otherwise the value gets an empty description.
        if (descriptions!=null && descriptions.length>=defaultValues.length && descriptions[i]!=null){
          desc=descriptions[i];
        }
        PromptValue pv=createValue( dv, desc );
        
        // Skips a value equal, by its equals, to one already in the list, keeping the first
        // occurrence and its description.
        if (!this.defaultValues.contains(pv)){
          this.defaultValues.add( pv );
        }
      }
      
      Vector cv=(Vector)this.defaultValues.clone();
      // Single-value prompts preselect the first distinct default; multi-value prompts start with
      // nothing chosen.
      if( isMultipleAllowed() ){
        chosenValue=null;
      }else{
        chosenValue=(PromptValue)cv.get(0);
      }
    }
  }

  // -------------------------------------------------------------------------------------------------

  final PromptValue createValue( String text, final String desc ) {

    // Null, empty or null written in any case means no value: multi-value prompts get null, DATE
    // or DATETIME ranges get null, and other kinds get an empty TypedValue, RangeItem or ListNode
    // with the compact flag from allowEdit.
    if( text == null || text.length() == 0 || text.equalsIgnoreCase("null") ) {
      if( multipleAllowed ) return null;

      if (discrete){
        TypedValue fv = new TypedValue( null, desc, type );
        fv.setCompact(allowEdit);
        return fv;
      }
      if( range ) {
        if( type == DATE || type == DATETIME ) {
          return null;
        }
        RangeItem ri = new RangeItem( type );
        ri.setCompact(allowEdit);
        return ri;
      }
      ListNode li = new ListNode( type );
      li.setCompact(allowEdit);
      return li;
    }

    // range

    if( range && type == STRING && text.indexOf( "to" ) != -1 ) {
      // String ranges are tokenized with double quotes, apostrophes, spaces and underscores
      // returned as tokens, so quoted text can itself contain to. Quoted text is collected
      // literally, a doubled quote inside adds one quote, and unquoted words other than to are
      // dropped. Example: 'a'_to 'b' gives start a, exclusive, and end b, inclusive.
      StringTokenizer tokenizer = new StringTokenizer( text, "\"\' _", true );
      boolean quest_found;
      boolean apost_found;
      boolean sb_found;
      String token;
      RangeItem range = null;
      String final_text = "";
      quest_found = false;
      apost_found = false;
      sb_found = false;
      token = "";
      try {

        // token holds the current token; it is reset to empty once consumed, and the next pass
        // fetches a new one. A token read just after a closing quote is kept and handled on the
        // next pass.
        while( tokenizer.hasMoreTokens() ) {
          if( token.length() == 0 ) {
            token = tokenizer.nextToken();
            continue;
          }
          if( quest_found || apost_found ) {
            // Inside quotes, a closing quote ends the quoted part unless the next token is the
            // same quote character, which adds one such quote to the text.
            if( quest_found && token.equals( "\"" ) ) {
              token = tokenizer.nextToken();
              if( token.equals( "\"" ) ) {
                final_text = final_text + token;
                token = "";
                continue;
              }
              quest_found = false;
              continue;
            }
            if( apost_found && token.equals( "'" ) ) {
              token = tokenizer.nextToken();
              if( token.equals( "'" ) ) {
                final_text = final_text + "'";
                token = "";
                continue;
              }
              apost_found = false;
              continue;
            }
            final_text = final_text + token;
            token = "";
          } else {

            if( token.equals( "\"" ) ) {
              quest_found = true;
              token = "";
            }

            else if( token.equals( "\'" ) ) {
              apost_found = true;
              token = "";
            }

            else if( token.equals( "_" ) ) {
              // An underscore outside quotes anywhere before to makes the start exclusive.
              sb_found = true;
              token = "";
            } else if( token.equals( "to" ) ) {
              // An unquoted to closes the start value from the text collected so far and empties
              // the buffer; only an underscore directly after to makes the end exclusive, and the
              // text that follows becomes the end.
              token = tokenizer.nextToken();
              range = new RangeItem( type );
              if( sb_found ) {
                range.setStartInclusive( false );
              } else {
                range.setStartInclusive( true );
              }
              if( token.equals( "_" ) ) {
                range.setEndInclusive( false );
              } else {
                range.setEndInclusive( true );
              }
              range.setStart(new TypedValue(final_text,"",type));
              final_text = "";
            } else {
              token = "";
            }

          }

        }
      } catch( NoSuchElementException e ) {
        ViewerUtils.logError( e.toString() );
      } catch( StringIndexOutOfBoundsException e ) {
        ViewerUtils.logError( e.toString() );
      }

      // If no unquoted to was found, range is still null and the text falls through to the plain
      // STRING parsing below.
      if( range != null ) {
        range.setEnd(new TypedValue(final_text,"",type));
        if (desc!=null){
          range.setDescription(desc);
        }
        return range;
      }
    } else if( range && type != BINARY && type !=BOOLEAN) {
      int i;
      // For other range types the first to splits the text; a half without to reaches the type
      // switch below through a recursive call, so NUMBER halves may be the quoted '<' or '>'.
      if( (i = text.indexOf( "to" )) != -1 ) {

        RangeItem range = new RangeItem( type );
        if( desc != null ) {
          range.setDescription( desc );
        }
        range.setCompact(allowEdit);
        
        // An underscore right before or after to makes that end exclusive and is cut from the
        // half. Example: 1_to_5 has to at index 2, giving start 1 and end 5, both exclusive. At
        // least one character must come before and after to, or charAt throws.
        range.setStartInclusive( text.charAt( i - 1 ) != '_' );
        range.setEndInclusive( text.charAt( i + 2 ) != '_' );
        range.setStart((TypedValue)createValue( text.substring( 0, i - (range.isStartInclusive() ? 0 : 1) ), "" ));
        range.setEnd ((TypedValue) createValue( text.substring( i + (range.isEndInclusive() ? 2 : 3) ), "" ));
        return range;
      }

    }

    // Starts as an empty value, so unknown type codes return it unchanged.
    TypedValue tv = new TypedValue(type);
    switch( type ) {
      case NUMBER:
      case CURRENCY:
        if( range ) {
          // Inside ranges, the quoted literals '<' and '>' become the open lower and upper bounds
          // (negative and positive infinity) instead of being parsed as numbers.
          if( text.trim().equals( "\'<\'" ) ) {
            tv = new TypedValue( new Double( Double.NEGATIVE_INFINITY ), desc, type );
            break;
          }
          if( text.trim().equals( "\'>\'" ) ) {
            tv = new TypedValue( new Double( Double.POSITIVE_INFINITY ), desc, type );
            break;
          }
        }
        // Text that Double cannot parse after trimming throws NumberFormatException to the caller.
        tv = new TypedValue( new Double( text.toString().trim() ), desc, type );
        break;
      case BOOLEAN:
        // The Boolean string constructor yields true only for true in any case; any other text
        // becomes false.
        tv = new TypedValue( new Boolean( text.toString() ), desc, type );
        break;
      case STRING:
        text = new String( text );
        // A string wrapped in apostrophes loses them, and each doubled apostrophe inside collapses
        // to one, so 'it''s' becomes it's. Unwrapped text is kept as it is, quotes included.
        if( text.charAt( 0 ) == '\'' && text.charAt( text.length() - 1 ) == '\'' ) {
          text = text.substring( 1, text.length() - 1 );
          // After removing one apostrophe the search resumes just past the kept one, so four
          // apostrophes in a row become two.
          for( int index = text.indexOf( "''" , 0); index != -1; index = text.indexOf( "''" , index + 1 )) {
            text = text.substring( 0, index) + text.substring( index + 1 );
          }
        }
        tv = new TypedValue( text, desc, type );
        break;
      case BINARY:
        tv = new TypedValue( new String( text ), desc, type );
        break;
      case DATE:
        // The text lists year, month and day as in DATE(Y,M,D); the month is 1-based there but
        // 0-based in Calendar, hence the minus one. clear() first zeroes the time fields that
        // getInstance filled with the current time.
        int[] dpars = PromptData.parseInts(text,"DATE",3);
        Calendar d = Calendar.getInstance();
        d.clear();
        d.set( dpars[0], dpars[1] - 1, dpars[2] );
        tv = new TypedValue( d, desc, type );
        break;
      case DATETIME:
        // Same scheme with hour, minute and second added; numbers missing from the text come back
        // from parseInts as 0.
        int[] dtpars = PromptData.parseInts(text,"DATETIME",6);
        Calendar dt = Calendar.getInstance();
        dt.clear();
        dt.set( dtpars[0], dtpars[1] - 1, dtpars[2], dtpars[3], dtpars[4], dtpars[5] );
        tv = new TypedValue( dt, desc, type );
        break;
      case TIME:
        // Hour, minute and second go into the java.sql.Time field constructor.
        int[] tpars = PromptData.parseInts(text,"TIME",3);
        Time tm=new Time( tpars[0], tpars[1], tpars[2] );
        tv = new TypedValue( tm, desc, type);
        break;
      default:

    }
    ((TypedValue)tv).setCompact(allowEdit);
    return tv;
  }

  // -------------------------------------------------------------------------------------------------
  private static int[] parseInts (String prompt,String pname, int n){
    // Splits on parentheses, commas and spaces, skips the type keyword in any case, and parses the
    // first n remaining tokens as ints; later tokens are ignored and missing ones stay 0. Example:
    // TIME(13, 5, 0) with n 3 gives 13, 5, 0. Any other non-integer token throws
    // NumberFormatException.
    StringTokenizer st=new StringTokenizer(prompt,"(,) ",false);
    // for DATE a time is allowed but will be ignored
    String pt;
    int[] pi=new int[n];
    int i=0;
    while (st.hasMoreTokens() && (i<n)){
      pt=st.nextToken();
      if (!pt.equalsIgnoreCase(pname)){
        pi[i++]=Integer.parseInt(pt);
        
      }
    }
    return pi;
  }
  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the description
   *
   * @return the description
   */
  public final String getDescription() {

    return description;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the range
   *
   * @return the range
   */
  public final boolean isRange() {

    return range;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the discrete
   *
   * @return the discrete
   */
  public final boolean isDiscrete() {

    return discrete;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the multipleAllowed
   *
   * @return the multipleAllowed
   */
  public final boolean isMultipleAllowed() {

    return multipleAllowed;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the name
   *
   * @return the name
   */
  public final String getName() {

    return name;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Gets the type
   *
   * @return the type
   */
  public final int getType() {

    return type;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Sets the chosen value(s). A Vector is stored as a list of values.
   * @param item the chosen item(s)
   */
  public final void setChosenValues( Object item ) {

    // A Vector becomes one ListNode whose elements are converted one by one through toValue and
    // which carries the prompt's own description; any other object becomes a single value.
    if( item instanceof Vector ) {
      Vector inew=(Vector)item;
      Iterator iter = inew.iterator();
      Vector vl = new Vector();
      while( iter.hasNext() ) {
        vl.add(toValue( iter.next() ));
      }
      chosenValue = new ListNode(vl, this.description, this.type);
    }else{
      chosenValue = toValue( item );
    }
    
  }

  // -------------------------------------------------------------------------------------------------

  private final PromptValue toValue( Object item ) {

    // A Date is turned into a Calendar so it matches the form createValue builds and isValueValid
    // casts to; a java.sql.Time is kept, as createValue builds it for TIME.
    if( item instanceof Date && !(item instanceof Time) ) {

      Calendar ca = Calendar.getInstance();
      ca.setTime( (Date) item );
      item = ca;
    }
    // A RangeItem is kept as given, a plain Range is wrapped with this prompt's type, and anything
    // else becomes a TypedValue carrying the prompt's description.
    if( item instanceof RangeItem ) {

      return (RangeItem) item;
    } else if( item instanceof Range ) {

      return new RangeItem( ( Range) item, type );
    } else{
      return new TypedValue( item, description, type );
    }
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {

    return getDisplayName();
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Returns the icon file name for the type of this prompt.
   */
  private String getIconName() {

    switch( type ) {
      case NUMBER:
        return "col_n.gif";
      case CURRENCY:
        return "col_cur.gif";
      case BOOLEAN:
        return "col_b.gif";
      case BINARY:
        return "col_bin.gif";
      case DATE:
        return "col_d.gif";
      case TIME:
        return "col_t.gif";
      case DATETIME:
        return "col_dt.gif";
      case STRING:
        return "col_s.gif";
      default:
        return "col_unknown.gif";
    }
  }

  // -------------------------------------------------------------------------------------------------

  public Object getChosenValue() {

    // Requires a chosen value: chosenValue is still null for multi-value prompts until
    // setChosenValues is called, and this call then throws NullPointerException.
    return chosenValue.getRawValue();
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * @return the defaultValues
   */
  public Vector getDefaultValues() {
    // Returns a new Vector of raw values rather than the stored PromptValues, so editing the
    // result does not change the prompt's defaults.
    Vector newList=new Vector();
    Iterator iter = defaultValues.iterator();
    while( iter.hasNext() ) {
      PromptValue pv = (PromptValue) iter.next();
      newList.add(pv.getRawValue());
    }
    return newList;
  }

  // -------------------------------------------------------------------------------------------------

  private static boolean arraysEqual(String[] p1, String[] p2){
    // A null array counts as empty, so null and a zero-length array compare equal; entries are
    // compared with equals and must be non-null in p1.
    if (p1==null)p1=new String[0];
    if (p2==null)p2=new String[0];
    if (p1.length != p2.length)return false;
    for (int i=0;i< p1.length; i++){
      if (!p1[i].equals(p2[i]))return false;
    }
    return true;
  }
  // -------------------------------------------------------------------------------------------------
  /**
   * Compares the settings and values of this PromptData with the given object.
   * @param o the object to compare with
   * @return true if the given object is a PromptData "equal" to this PromptData
   */
  public boolean equals( Object o ) {

    // Display name, icon, chosen value, readOnly and cascading parent are not compared, so prompts
    // differing only in these are equal. description, label and name must be non-null on o.
    if( !(o instanceof PromptData) ) return false;
    
    PromptData p=(PromptData)o;
    // Bounds match when they are the same object or when the bound of o equals this one.
    if(( p.allowNull != allowNull) ||
        ( p.allowEdit != allowEdit) ||
        ( p.discrete != discrete) ||
        ( p.range != range) ||
        ( p.multipleAllowed != multipleAllowed) ||
        ( p.autoSelected != autoSelected) ||
        (!arraysEqual(values, p.values)) || 
        (!this.defaultValues.equals(p.defaultValues))||
        ( !p.description.equals( this.description)) ||
        ( !p.label.equals( this.label) ) ||
        ( p.maxValue != maxValue  &&
        ( p.maxValue == null || !(p.maxValue.equals(maxValue)) )) ||
        ((p.minValue != minValue) &&
        ( p.minValue == null || !(p.minValue.equals(minValue)) )) ||
        ( !p.name.equals( this.name) ) ||
        ( !(p.type == type))){
      return false;
    }
    return true;

  }

  // -------------------------------------------------------------------------------------------------

  final boolean isValueValid( final PromptValue vi )  {

    // A range is valid when its start and end each pass this check.
    if (vi instanceof RangeItem){
      if (isValueValid(((RangeItem)vi).getStart()) && isValueValid(((RangeItem)vi).getEnd())){
        return true;
      }
      return false;
    }
    // A ListNode holding a Vector is valid only if every element is; the loop stops at the first
    // invalid one.
    if (vi instanceof ListNode && vi.getValue()!=null){
     boolean ok=true;
      Iterator iter=((Vector)vi.getValue()).iterator();
      while (ok && iter.hasNext()){
       ok=isValueValid((PromptValue)iter.next());
      }
      return ok;
    }
    // An empty value is accepted for multi-value prompts or when no bound is set; with any bound
    // it is rejected.
    if( vi == null || vi.getValue() == null ) {
      if (multipleAllowed){
        return true;
      }
      if( minValue == null && maxValue == null ) {
        return true;
      }
      return false;
    }

    switch( type ) {
      case CURRENCY:
      case NUMBER:
        // Bounds are inclusive and a missing bound is open: with min 1 and max 10, 10 passes and
        // 10.5 fails, and a '<' start (negative infinity) fails whenever a min is set.
        double val = ((Double) vi.getValue()).doubleValue();
        double min;
        double max;
        if( minValue != null ) {
          min = ((Double) minValue.getValue()).doubleValue();
        } else {
          min = Double.NEGATIVE_INFINITY;
        }
        if( maxValue != null ) {
          max = ((Double) maxValue.getValue()).doubleValue();
        } else {
          max = Double.POSITIVE_INFINITY;
        }
        if( min <= val && val <= max ) return true;
        return false;

      case BINARY:
      case BOOLEAN:
        return true;

      case DATE:
      case DATETIME:
        // Compared inclusively at both ends with before, after and equals; a null bound places no
        // limit.
        Calendar curr = (Calendar) vi.getValue();
        Calendar lowms = null;
        Calendar upms = null;
        if( minValue != null ) {
          lowms = ((Calendar) minValue.getValue());
        }
        if( maxValue != null ) {
          upms = ((Calendar) maxValue.getValue());
        }

        if( lowms == null || lowms.before( curr ) || lowms.equals( curr ) ) {
          if( upms == null || upms.after( curr ) || upms.equals( curr ) ) return true;
        }
        return false;

      case TIME:
        // TIME values are the java.sql.Time objects createValue builds, checked the same way as
        // dates.
        java.sql.Time tcurr = (java.sql.Time) vi.getValue();
        java.sql.Time tlow = null;
        java.sql.Time tup = null;
        if( minValue != null ) {
          tlow = ((Time) minValue.getValue());
        }
        if( maxValue != null ) {
          tup = ((Time) maxValue.getValue());
        }
        
                
        if( tlow == null || tlow.before( tcurr ) || tlow.equals( tcurr ) ) {
          if( tup == null || tup.after( tcurr ) || tup.equals( tcurr ) ) return true;
        }
        return false;
      case STRING:
        // For STRING prompts the bounds are length limits: the bound text is read as a number and
        // compared with the length, so min 2 and max 5 accept abc and reject abcdef. Bound text
        // that is not numeric throws NumberFormatException.
        String str = (String) vi.getValue();
        double len = str.length();
        double mi;
        double ma;
        if( minValue != null ) {
          mi = new Double( (String) minValue.getValue() ).doubleValue();
        } else {
          mi = Double.NEGATIVE_INFINITY;
        }
        if( maxValue != null ) {
          ma = new Double( (String) maxValue.getValue() ).doubleValue();
        } else {
          ma = Double.POSITIVE_INFINITY;
        }
        if( mi <= len && len <= ma ) return true;
        return false;
      default:
        return true;

    }
  }

  // -------------------------------------------------------------------------------------------------

  final String getRangeDescription() {

    // The text begins with a newline so it can be appended to another message; STRING bounds use
    // their own message keys on separate lines, while other types share one line separated by two
    // spaces.
    if (type==STRING){
      return "\n"+Messages.getString("prompt.minString")+": "+PromptValue.labelOf(minValue)+
             "\n"+Messages.getString("prompt.maxString")+": "+PromptValue.labelOf(maxValue);
    }
    
    return "\n"+Messages.getString("min")+": "+PromptValue.labelOf(minValue)+"  "+Messages.getString("max")+": "+PromptValue.labelOf(maxValue);
  }
  // -------------------------------------------------------------------------------------------------

  /**
   * @return Returns the cascadingParent.
   */
  public String getCascadingParent() {

    return cascadingParent;
  }

  // -------------------------------------------------------------------------------------------------
  /**
   * @param cascadingParent The cascadingParent to set.
   */
  public void setCascadingParent( String cascadingParent ) {

    // A cascading parent turns off automatic selection; passing null later does not turn it back
    // on.
    if (cascadingParent!=null) {
      autoSelected =false;
    }
    this.cascadingParent = cascadingParent;
  }

  // -------------------------------------------------------------------------------------------------

  public void setDisplayName( String displayName ) {

    this.displayName = displayName;
  }
// -------------------------------------------------------------------------------------------------

  /**
   * @return Returns the displayName.
   */
  public String getDisplayName() {

    return displayName;
  }

}
