/*
 * Reads and interprets the token stream of one server response on one connection. readToken takes
 * the next token byte, dispatchToken routes it to the reader for its kind (column metadata, rows,
 * errors and infos, environment changes, done tokens), and processTokens repeats this until a
 * reader returns false or a zero token ends the response. The mode field, set by processTokens and
 * readResults, tells those readers whether metadata, rows and counted done tokens stop the loop.
 * The state field records progress that finish and drainPending wait on. Row values are read
 * lazily: readRow(ddfl) positions at a row, fetchColumn reads columns in order up to the one asked
 * for, and fetchLobs or drainPending consume what is left before another token can be read; server
 * errors collect in pendingError and are thrown when processTokens or readResults exits.
 */
package weblogic.jdbc.sqlserver.tds;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Hashtable;

import weblogic.jdbc.sqlserver.SQLServerImplConnection;
import weblogic.jdbc.sqlserver.dd_;
import weblogic.jdbc.sqlserver.dda3;
import weblogic.jdbc.sqlserver.dda4;
import weblogic.jdbc.sqlserver.ddaa;
import weblogic.jdbc.sqlserver.ddab;
import weblogic.jdbc.sqlserver.ddac;
import weblogic.jdbc.sqlserver.ddad;
import weblogic.jdbc.sqlserver.ddae;
import weblogic.jdbc.sqlserver.ddah;
import weblogic.jdbc.sqlserver.ddai;
import weblogic.jdbc.sqlserver.ddak;
import weblogic.jdbc.sqlserver.ddal;
import weblogic.jdbc.sqlserver.ddam;
import weblogic.jdbc.sqlserver.ddao;
import weblogic.jdbc.sqlserver.ddap;
import weblogic.jdbc.sqlserver.ddaq;
import weblogic.jdbc.sqlserver.ddar;
import weblogic.jdbc.sqlserver.ddas;
import weblogic.jdbc.sqlserver.ddat;
import weblogic.jdbc.sqlserver.ddau;
import weblogic.jdbc.sqlserver.ddaw;
import weblogic.jdbc.sqlserver.ddt;
import weblogic.jdbc.sqlserver.ddu;
import weblogic.jdbc.sqlserver.ddv;
import weblogic.jdbc.sqlserver.ddw;
import weblogic.jdbc.sqlserver.ddx;
import weblogic.jdbc.sqlserver.ddy;
import weblogic.jdbc.sqlserver.ddz;
import weblogic.jdbc.sqlserverbase.ddag;
import weblogic.jdbc.sqlserverbase.ddaj;
import weblogic.jdbc.sqlserverbase.ddav;
import weblogic.jdbc.sqlserverbase.ddby;
import weblogic.jdbc.sqlserverbase.ddcv;
import weblogic.jdbc.sqlserverbase.ddda;
import weblogic.jdbc.sqlserverbase.dddx;
import weblogic.jdbc.sqlserverbase.ddfl;
import weblogic.sqlserverutil.dda2;
import weblogic.sqlserverutil.ddaf;
import weblogic.sqlserverutil.ddan;

/**
 * Abstract base for response readers: a subclass must implement handleResult, which dispatchResult
 * forwards to, and may override shouldContinue and onComplete.
 */
public abstract class TdsResultReader
{
  private static String footprint = "$Revision: #5 $";

  /**
   * Chosen by processTokens and readResults and read by dispatchToken, readInfo and readDone. With
   * 2, column metadata, a deferred info message and a counted done token are pushed back so the
   * loop ends before consuming them; with 1, the loop ends after a counted done; with 3 and 5,
   * pending rows are drained and reading goes on, and 5 also keeps every update count it meets.
   */
  protected int mode;

  //mode saved while pending rows are drained
  int savedMode = 0;

  /**
   * Replaced by connectTo when the server routes the session to another server; from then on every
   * reader method works against the new connection.
   */
  public ddc connection;
  public boolean rowsPending;

  public ddp protocol;

  protected int version;

  /**
   * 0 after processTokens starts a fresh read, 2 once column metadata or a row token has been seen
   * and rows may be pending, 3 after readDone stored an update count, 1 when the response has
   * ended; finish loops until it reads 1.
   */
  protected int state;

  /**
   * Rows returned so far by readRow(ddfl) in the current row set; readColMetadata, resetState and
   * a row set ending reset it to 0. A value above 0 tells readRow that the previous row may still
   * hold unread columns.
   */
  protected int rowCount;

  /**
   * -1 means no count is known; readDone stores a count in modes 1 and 5, and processTokens and
   * readResults reset it to -1 before reading.
   */
  protected int updateCount;
  /**
   * Set from a RETURNSTATUS token by dispatchToken, with returnValueSet recording that one
   * arrived; nothing in this class clears either.
   */
  public int returnValue;
  public boolean returnValueSet;

  /**
   * The row set whose rows are being read; selectRowSet always changes it together with columns,
   * using the same key.
   */
  protected ddag rowSet;
  /**
   * Row sets by compute id, with defaultKey for the main result; readColMetadata adds entries, and
   * an ALTMETADATA with an id already present replaces the older entry.
   */
  protected Hashtable rowSetsByKey;

  /**
   *columns in the current result set
   */
  public weblogic.jdbc.sqlserver.ddd[] columns;

  /**
   * Column arrays under the same keys as rowSetsByKey, so a compute row set can be switched to
   * without reading its metadata again.
   */
  protected Hashtable columnsByKey;

  /**
   *keep track of our state while reading results one row at a time
   */
  private int pendingState;

  /**
   *state definitions for pendingState while reading one row at a time
   */
  private static int STATE_IDLE = 0;

  /**
   * Set by readRow(ddfl) when it meets an ALTROW while reading main rows; the token is left on the
   * stream for dispatchToken, and readRow() accepts that ALTROW only in this state.
   */
  private static int STATE_ERROR = 1;

  /**
   * Set by readRow() after it has selected the compute row set; the next readRow(ddfl) then
   * returns the ALTROW as a row instead of ending the set.
   */
  private static int STATE_READING = 2;

  /**
   * Set after a compute row has been returned, or when a row token arrives outside the idle state;
   * a following ROW or NBCROW is then left for dispatchToken, whose resetState selects the main
   * set and returns to STATE_IDLE.
   */
  private static int STATE_SKIP = 3;

  /**
   * the nextColumn field holds the next column to be read
   */
  public int nextColumn;

 /**
  * pendingError holds errors returned by the server but not delivered to the
  * processTokens() caller until it exits.
  */
  protected SQLException pendingError;

  /**
   * Swapped for the new connection's stream by connectTo; readColumnValue and readLobValue also
   * change input.c to decode text columns.
   */
  public weblogic.jdbc.sqlserver.dda input;

  public weblogic.jdbc.sqlserver.ddb output;

  /**
   * Set when readRow(ddfl) reports the end of the current row set; drainPending only reads rows
   * while it is false, and readColMetadata, resetState and each new row clear it.
   */
  private boolean finished;

  /**
   *the table names read from TABNAME tokens. a column's table number is the
   *(1-based) index of its entry in this list.
   */
  protected dda2 tableNames;

  /**
   * -1 until hasLobColumns has counted the LOB columns of the current column list.
   */
  private int lobColumnCount = -1;

  /**
   * 42 characters that formatDecimal fills from the right end; kept between calls, so each call
   * overwrites the previous contents after its String has been built.
   */
  private char[] charBuffer;

  /**
   * Six ints of 24 bits each, filled by formatDecimal from the magnitude bytes and divided in
   * place; kept between calls.
   */
  private int[] digitBuffer;

  /**
   * Filled from the stream for an NBCROW, one bit per column in column order; a set bit makes
   * fetchColumn store a null instead of reading a value, and readRow(ddfl) zeroes it before the
   * next row.
   */
  public byte[] nullBitmap;
  /**
   * (columns + 7) / 8 bytes, set by readColMetadata: 10 columns give 2.
   */
  private int bitmapSize;
  public boolean bitmapInUse;

  /**
   * Scratch arrays of lengths 1 to 16, created on first use by getScratch; every caller asking for
   * the same length receives the same array.
   */
  private byte[] byteBuffer1;
  private byte[] byteBuffer2;
  private byte[] byteBuffer3;
  private byte[] byteBuffer4;
  private byte[] byteBuffer5;
  private byte[] byteBuffer6;
  private byte[] byteBuffer7;
  private byte[] byteBuffer8;
  private byte[] byteBuffer9;
  private byte[] byteBuffer10;
  private byte[] byteBuffer11;
  private byte[] byteBuffer12;
  private byte[] byteBuffer13;
  private byte[] byteBuffer14;
  private byte[] byteBuffer15;
  private byte[] byteBuffer16;

  /**
   * Every byte readToken returns; flushTokens and acquireConnection test it for ROW or NBCROW to
   * learn that the current row's remaining columns must be consumed before any further token.
   */
  public byte lastToken = 0;
  /**
   * Set by readColMetadata once a column list with columns arrives; nothing in this class clears
   * it.
   */
  public boolean rowSetStarted = false;

  /**
   * Key of the main row set in rowSetsByKey and columnsByKey; ALTMETADATA entries are keyed by
   * their compute id instead.
   */
  static final Integer defaultKey = Integer.valueOf(0);

  //ERROR and INFO tokens
  private byte[] messageTokens = {-86, -85};

  /**
   * When set, the next readToken clears it and throws; acquireConnection clears it when the cancel
   * request it finds belongs to this reader, and drainPending clears it before draining.
   */
  public boolean cancelPending;

  /**
   * Starts with no state, no update count (-1), no pending error and empty lookup tables; columns
   * stays null until the first column metadata, so getColumn, hasLobColumns and fetchColumn need
   * metadata to have been read.
   */
  public TdsResultReader(ddc conn,
                               weblogic.jdbc.sqlserver.dda input,
                               weblogic.jdbc.sqlserver.ddb output,
                               int version)
  {
    connection = conn;
    this.input = input;
    this.output = output;
    this.version = version;

    state = 0;
    updateCount = -1;
    rowCount = 0;
    rowSetsByKey = new Hashtable();
    columnsByKey = new Hashtable();

    pendingState = STATE_IDLE;
    pendingError = null;
    nextColumn = 0;
    finished = false;
    tableNames = new dda2();
  }

  /**
   * Frees any resources that the ResultReader is holding open.
   */
  public void releaseColumns() throws SQLException
  {
    // A count of 0 means hasLobColumns found no LOB columns, so nothing is freed; -1 (not counted
    // yet) still walks the columns. b() is called only for columns whose h field readColMetadata
    // set, that is the max-length, xml, image, text and ntext columns.
    if (lobColumnCount != 0)
    {

      if (columns != null)
      {
        for (int i = 0; i < columns.length; i++)
        {
          weblogic.jdbc.sqlserver.ddd column = columns[i];
          if (column.h != null)
          {
            column.h.b();
          }
        }
      }
    }
  }

  /**
   * Needs columns to be non-null; readColMetadata sets the cached count back to -1 whenever it
   * builds a new column list, so the count follows the latest metadata.
   */
  public boolean hasLobColumns()
  {
    // Counted on the first call for each column list and cached; -1 means not yet counted.
    if (lobColumnCount == -1)
    {
      lobColumnCount = 0;
      for (int i = 0; i < columns.length; i++)
      {
        if (columns[i].h != null)
        {
          lobColumnCount += 1;
        }
      }
    }
    if (lobColumnCount > 0)
    {
      return true;
    }
    return false;
  }

  /**
   *read the results from an RPC.
   */

  public boolean readResults(int[] updateCounts, ddfl wlErrors)
          throws SQLException
  {
    // updateCounts[0] keeps -1 until a RETURNSTATUS or the first update count is seen; the method
    // returns true when neither arrived and false otherwise, and throws a pending server error
    // instead of returning.
    int defaultUpdateCount = -1; //unknown
    updateCounts[0] = defaultUpdateCount;
    pendingError = null;
    updateCount = -1;
    mode = 1;
    boolean done = false;

    while (!done)
    {
      byte token = readToken();

      if (token == 0)
      {
        break;
      }

      //look ahead at the status of a DONEPROC / DONEINPROC token
      if (token == -1 || token == -2)
      {
        // For DONEPROC and DONEINPROC the status is looked at first and then given back through
        // input.c, so dispatchToken still reads the whole token. If any bit above 0x7f is set, or
        // the status is 0, that token is the last one handled: a status of 0x0001 keeps looping,
        // while 0x0100 or 0 ends it, and a zero status also calls input.q().
        try
        {
          int status = input.g();
          input.c(status);
          if ((status & ~0x7f) != 0)
          {
            dispatchToken(token, wlErrors);
            break;
          }
          if (status == 0)
          {
            dispatchToken(token, wlErrors);
            input.q();
            break;
          }
        }
        catch (weblogic.sqlserverutil.ddq tie)
        {
          throw connection.e.a(tie);
        }
      }

      dispatchToken(token, wlErrors);

      // A RETURNSTATUS with no count yet turns the -1 into 0, so a procedure that only returns a
      // status is reported as a count (false) rather than as a result.
      if (token == 121) //RETURNSTATUS
      {
        if (updateCounts[0] == defaultUpdateCount)
        {
          updateCounts[0] = 0;
        }
        continue;
      }
      // A result set is not expected here: its rows are drained and error 6053 replaces
      // pendingError, which is thrown once the loop ends.
      if (token == -127) //COLMETADATA: a result set is not expected here
      {
        drainPending(wlErrors);
        pendingError = connection.e.a(6053);
        continue;
      }
      // Only the first update count is copied out; later done tokens still change updateCount but
      // not updateCounts[0].
      if (updateCounts[0] == defaultUpdateCount && updateCount != -1)
      {
        updateCounts[0] = updateCount;
      }
    }

    // On a server error the caller's slot goes back to -1 and the exception takes the place of the
    // return value.
    if (pendingError != null)
    {
      updateCounts[0] = defaultUpdateCount;
      throw pendingError;
    }

    if (updateCounts[0] == defaultUpdateCount)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public final ddag getRowSet()
  {
    return rowSet;
  }

  public int getState()
  {
    return state;
  }

  public final int getUpdateCount()
  {
    return updateCount;
  }

  /**
   * Releases the connection: input.q() is called, and the connection's p and q fields are cleared
   * only if they still hold this reader's input and this reader. A stream failure here is
   * swallowed.
   */
  public final void releaseCurrent()
  {
    try
    {
      input.q();
      if (connection.p == input)
      {
        connection.p = null;
      }
      if (connection.q == this)
      {
        connection.q = null;
      }
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      //ignored
    }
  }

  /**
   * Takes a 1-based index: 1 gives columns[0], and 0 throws ArrayIndexOutOfBoundsException.
   */
  public final weblogic.jdbc.sqlserver.ddd getColumn(int columnIndex)
  {
    return columns[ columnIndex - 1 ];
  }

  /**
   * Names only the types listed; any other byte is shown in hex through ddk.a. The name becomes
   * the parameter of error 7005.
   */
  final String sqlTypeName(byte type)
  {
    switch (type)
    {
      case 31:
        return "VOID";
      case 37:
        return "VARBINARY";
      case 39:
        return "VARCHAR";
      case 45:
        return "BINARY";
      case 47:
        return "CHAR";
      case 58:
        return "SMALLDATETIME";
      case 59:
        return "SMALLFLOAT";
      case 60:
        return "MONEY";
      case 98:
        return "SQLVARIANT";
      case 122:
        return "SMALLMONEY";
      default:
        return "Unknown: 0x" + weblogic.sqlserverutil.ddk.a(type);
    }
  }

  /**
   * Supplies the token names used as parameters of errors 7003 and 7004; unlisted bytes are shown
   * in hex.
   */
  final String tokenName(byte token)
  {
    switch (token)
    {
      case -127:
        return "COLMETADATA";
      case -120:
        return "ALTMETADATA";
      case -92:
        return "TABNAME";
      case -91:
        return "COLINFO";
      case -87:
        return "ORDER";
      case -86:
        return "ERROR";
      case -85:
        return "INFO";
      case -84:
        return "RETURNVALUE";
      case -83:
        return "LOGINACK";
      case -47:
        return "ROW";
      case -46:
        return "NBCROW";
      case -45:
        return "ALTROW";
      case -29:
        return "ENVCHANGE";
      case -19:
        return "SSPI";
      case -3:
        return "DONE";
      case -2:
        return "DONEPROC";
      case -1:
        return "DONEINPROC";
      case 96:
        return "DEBUG_CMD";
      case 120:
        return "OFFSET";
      case 121:
        return "RETURNSTATUS";
      default:
        return "Unknown token: 0x" + weblogic.sqlserverutil.ddk.a(token);
    }
  }

  /**
   *flush any remaining tokens in the input stream and any pending packets.
   */
  public void flushTokens()
          throws SQLException
  {
    try
    {
      // If the last token was a row and columns remain unread, their data still lies before the
      // next token, so fetchLobs consumes it first.
      if ((lastToken == -47 || lastToken == -46) && columns != null &&
          nextColumn + 1 <= columns.length
          )
      {
        fetchLobs();
      }
      input.p();
      // The loop continues only while connection.a() returns a cancel request: a zero token then
      // leads to input.o() and another pass, and a dispatched token to another read. Without a
      // request, the first zero token or the first dispatched token ends the loop after input.q().
      while (true) //get each packet of this response
      {
        byte token = input.b();

        if (token == 0) //continue to next packet
        {
          input.q();
          if (connection.a() != null)
          {
            input.o();
            continue;
          }
        }
        else
        {
          // Mode 3 makes dispatchToken drain rows and skip TABNAME, COLINFO and ORDER tokens, and
          // the null wlErrors makes readInfo skip informational messages.
          mode = 3;
          dispatchToken(token, null);
          if (connection.a() != null)
          {
            continue;
          }
          input.q();
        }
        break;
      }
      // The response counts as ended, and the connection no longer refers to this reader or its
      // input.
      state = 1;
      connection.p = null;
      connection.q = null;
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Makes this reader the owner of the connection's input. Another reader's unfinished response is
   * dealt with first, then this reader's own leftover tokens, and finally connection.p and
   * connection.q are set to this reader's input and to this reader.
   */
  protected void acquireConnection()
          throws SQLException
  {
    try
    {
      // A cancel request issued for this reader stops applying once the reader claims the
      // connection again, so cancelPending is cleared; x() is then called on the request whichever
      // reader it belongs to.
      dda3 cancelRequest = connection.a();
      if (cancelRequest != null)
      {
        if (cancelRequest.a == this)
        {
          cancelPending = false;
        }
        connection.a().x();
      }

      // Another reader's input still holds the connection. Under the connection.g() and flag
      // conditions that reader is finished through finishIfActive; otherwise connection.p.r() must
      // return true, and both a false result and an exception from it raise error 6091.
      if (connection.p != null && connection.p != input)
      {
        if (connection.g() > 2 && (connection.___2 && connection.aa == 0L || !connection.y.j && connection.ab))
        {
          connection.q.finishIfActive(connection.f);
        }
        else
        {
          boolean exhaustPacket;
          try
          {
            exhaustPacket = connection.p.r();
          }
          catch (Exception failure)
          {
            throw connection.e.a(connection.e.a(failure), 1, 6091);
          }
          if (!exhaustPacket)
          {
            throw connection.e.a(6091);
          }
        }
      }

      try
      {
        // When no other input holds the connection and the listed conditions hold, the rest of the
        // current row and the remaining tokens of this reader's response are read in mode 3. Any
        // SQLException from that is dropped, so server errors in that remainder are not reported.
        if (connection.g() > 2 &&
            ((SQLServerImplConnection) connection.y.f).___3 && (connection.p == null || connection.p == input))
        {
          if ((lastToken == -47 || lastToken == -46) && columns != null &&
              nextColumn + 1 <= columns.length)
          {
            fetchLobs();
          }
          processTokens(3, connection.f);
        }
      }
      catch (SQLException e)
      {
        //ignore
      }
      // Runs whether or not the block above read anything, after which the connection records this
      // reader and its input as current.
      input.q();
      connection.p = input;
      connection.q = this;
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Records an ERROR token in pendingError instead of throwing, so the token loop can finish the
   * response and throw at its end. Only the number and text are kept; each count read before the
   * text and names is doubled before the read, turning a character count into a byte count, as
   * readTableNames also does.
   */
  final void readError() throws SQLException
  {
    try
    {
      //read and discard sub-packet length
      input.g();

      //read error number
      int number = input.h();

      //read error state
      input.d();

      //read error level
      input.d();

      //read error text
      String text = input.a(input.g() << 1);

      //discard the server name
      input.a(input.d() << 1);

      //discard the stored proc name
      input.a(input.d() << 1);

      // read and discard the line number
      if (connection.g() > 2)
      {
        input.h();
      }
      else
      {
        input.g();
      }

      // Error 8525 additionally sets ao on the SQLServerImplConnection before the error is
      // recorded.
      if (number == 8525)
      {
        ((SQLServerImplConnection) (connection.y.f)).ao = true;
      }
      String[] parameters = new String[] { text };
      // The previous pendingError is passed in when the new one is built, and the SQLState is
      // taken from SQLServerImplConnection.b(number).
      pendingError = connection.e.a(pendingError, 1, 6001, parameters,
                                 SQLServerImplConnection.b(number), number);
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Returns whether the token loop should go on. A message met in mode 2 may be deferred, a null
   * wlErrors drops it, and otherwise it becomes a warning on wlErrors or joins pendingError.
   */
  final boolean readInfo(ddfl wlErrors)
          throws SQLException
  {
    boolean continueResponsePackets = true;
    try
    {
      //read sub-packet length
      int subpacketLength = input.g();
      // In mode 2, when input.a(subpacketLength + 4, ddd.c) is true, the length and the INFO token
      // are pushed back and false ends the loop, so the next processTokens call reads the message
      // again.
      if (mode == 2 && input.a(subpacketLength + 4, ddd.c))
      {
        input.c(subpacketLength);
        input.a((byte) -85);
        return false;
      }

      if (wlErrors == null)
      {
        //skip past this token
        input.b(subpacketLength);
      }
      else
      {
        //read message number
        int number = input.h();

        //read message state
        byte state = input.c();

        //read message level
        byte level = input.c();

        //read message text
        String text = input.a(input.g() << 1);

        //discard the server name
        input.a(input.d() << 1);

        //discard the stored proc name
        input.a(input.d() << 1);

        // read and discard the line number
        if (this.connection.g() > 2)
        {
          input.j();
        }
        else
        {
          input.g();
        }
        String[] parameters = new String[] { text };
        // Once a server error is pending, or for message 4506, the message is folded into
        // pendingError and thrown at the end instead of becoming a warning. The byte locals state
        // and level shadow the field only in this block, so the field state is not changed.
        if (pendingError == null && number != 4506)
        {
          // Messages 5701 and 5703 are not added as warnings when the connection's ae flag is set
          // and af is not; every other number is added.
          if (number != 5701 && number != 5703
              || !((SQLServerImplConnection) (this.connection.y.f)).ae
              || ((SQLServerImplConnection) (this.connection.y.f)).af)
          {
            wlErrors.a(6001, parameters,
                                      SQLServerImplConnection.b(number), number);
          }
        }
        else
        {
          pendingError = this.connection.e.a(pendingError, 1, 6001, parameters,
                                          SQLServerImplConnection.b(number), number);
        }
        // Only messages that were actually read reach shouldContinue; a skipped or deferred
        // message returns before it.
        continueResponsePackets = shouldContinue(number, state, level);
      }
      return continueResponsePackets;
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw this.connection.e.a(tie);
    }
  }

  /**
   * Hook for subclasses deciding whether processing continues after an
   * informational message.
   */
  protected boolean shouldContinue(int errorCode, byte errorState,
                                   byte errorSeverity)
  {
    // An override returning false makes dispatchToken report false, which stops processTokens
    // after this message.
    return true;
  }

  /**
   * Applies one ENVCHANGE token to the connection. Most types carry a new and an old value: the
   * new one is applied and the old one skipped. Failures while applying a collation or character
   * set are kept in pendingError, so the token is still read to its end before anything is thrown.
   */
  final void readEnvChange(ddfl wlErrors)
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    // The type byte is already counted, hence the minus one; only type 15 uses this length, to
    // skip the whole body.
    int length = input.g() - 1;

    //read change type
    byte type = input.c();

    // The value from input.l() is kept in connection.aa and also passed to output.b; the type 9,
    // 10, 12 and 17 branch sets both back to 0.
    if (type == 8 || type == 11)
    {
      //new transaction descriptor
      input.c();
      connection.aa = input.l();
      output.b(connection.aa);
      input.b(1);
    }
    else if (type == 9 || type == 10 || type == 12 || type == 17)
    {
      //transaction finished
      input.c();
      connection.aa = 0L;
      output.b(0L);
      input.c();
      input.l();
    }
    else if (type == 18)
    {
      input.c();
      input.c();
    }
    else if (type == 16 || type == 19)
    {
      short tokenLen = input.d();
      input.a(type == 19 ? tokenLen << 1 : tokenLen);
      input.c();
    }
    else if (type == 13)
    {
      short tokenLen = input.d();
      input.a(tokenLen << 1);
      input.c();
    }
    else if (type == 15)
    {
      input.b(length);
    }
    else if (type == 20)
    {
      //routing to another server
      input.g();
      // Reads the port and new server name, calls input.q() and connection.c(), then connects and
      // logs in to that server. Success adds warning 7019 naming server and port; any SQLException
      // from the login becomes error 7030 with SQLState 08001.
      input.b(1);
      int port = input.g();
      short len = input.e();
      String alteredServer = input.a(len << 1);
      input.q();
      try
      {
        this.connection.c();
      }
      catch (SQLException e)
      {
        throw this.connection.e.a(e);
      }

      String[] parameters = new String[] { alteredServer, Integer.toString(port)};

      try
      {
        // connectTo replaces connection, input and output before logging in, so both the warning
        // and a failure's wrapping go through the new connection.
        connectTo(this.connection, alteredServer, port, wlErrors);
        this.connection.f.a(7019, parameters);
      }
      catch (SQLException e)
      {
        throw this.connection.e.a(e, 0, 7030, parameters, "08001");
      }
    }
    else
    {
      //tokenLen
      short tokenLen = input.d();
      //token value
      String value;
      if (type == 7)
      {
        // Type 7 carries raw bytes rather than text; they go to connection.c and connection.d, and
        // the old value below is skipped by its byte count without doubling.
        byte[] valueBytes = new byte[tokenLen];
        input.a(valueBytes, 0, tokenLen);
        connection.c(valueBytes);

        try
        {
          connection.d(valueBytes);
        }
        catch (SQLException sqlE)
        {
          pendingError = sqlE;
        }
        value = "";
      }
      else if (type == 3)
      {
        value = input.a(tokenLen << 1);
        // "iso_1" is matched without regard to case and replaced by "Cp1252" before connection.b
        // is called.
        if (value.equalsIgnoreCase("iso_1"))
        {
          value = "Cp1252";
        }
        try
        {
          connection.b(value);
        }
        catch (SQLException sqlE)
        {
          pendingError = sqlE;
        }
      }
      else
      {
        value = input.a(tokenLen << 1);
      }

      //old token value length
      short oldTokenLen = input.d();

      //skip the old token value
      if (type == 7)
      {
        // Type 7 gives the old value's length in bytes; for the other types it is a character
        // count and is doubled.
        input.b(oldTokenLen);
      }
      else
      {
        input.b(oldTokenLen << 1);
      }

      // Type 1 hands the new value to connection.c, type 4 parses it as an int for connection.b,
      // and type 2 reads it without further use; a type 4 value that is not a number raises
      // NumberFormatException.
      if (type == 1 || type == 2)
      {
        if (type == 1)
        {
          connection.c(value);
        }
      }
      else if (type == 4)
      {
        connection.b(Integer.parseInt(value));
      }
    }
  }

  /**
   * Points the old connection's driver properties at the routed server, builds a new ddc from them
   * with the reply buffer and packet sizes worked out below, switches this reader's connection and
   * streams to it and logs in through ddj.
   */
  public void connectTo(ddc oldCon, String serverName, int portNo, ddfl wlErrors) throws SQLException
  {
    ddaj driverProps = oldCon.y.f.c;
    driverProps.a("servername", serverName);
    driverProps.a("portNumber", Integer.toString(portNo));

    // replyBufferSize becomes 0 when the property is absent or not a whole number.
    String param = driverProps.a("replyBufferSize");
    int userBuf = 0;
    if ( null!= param)
    {
      try
      {
        userBuf = Integer.parseInt(param);
      }
      catch (Exception ignored)
      {
      }
    }

    int defaultPacketSize = 32767;
    param = driverProps.a("packetSize");
    int packetSize = defaultPacketSize;
    if ( null!= param )
    {
      try
      {
        int requested = Integer.parseInt(param);
        // A packetSize of 0 stays 0, and one from 1 to 63 is multiplied by 512 through the shift:
        // 8 gives 4096. -1, values above 63 and unparsable text leave 32767.
        if ( requested != -1 && requested <= 63 )
        {
          if (requested == 0)
          {
            packetSize = 0;
          }
          else
          {
            packetSize = requested << 9;
          }
        }
        else
        {
          packetSize = defaultPacketSize;
        }
      }
      catch (Exception ignored)
      {
      }
    }

    // The old connection's y.e() value is carried over as the new connection's serverTimeout
    // argument.
    int serverTimeout = oldCon.y.e();
    ddc conn = new ddc(driverProps.a("serverName"),
                               driverProps.a("portNumber"),
                               new String(driverProps.h()),
                               driverProps.a("authenticationMethod"),
                               driverProps.a("encryptionMethod"),
                               userBuf, packetSize, serverTimeout,
                               driverProps.a("codePageOverride"), driverProps,
                               oldCon.y.f.e,
                               oldCon.y.f.f,
                               oldCon.y);

    output = conn.d();
    input = conn.b();
    connection = conn;

    //log in to the new server
    ddj login = new ddj(conn, input, output, wlErrors, conn.k(),
                             driverProps.a("databaseName"),
                             driverProps.a("applicationName"),
                             driverProps.a("programID"),
                             driverProps.a("netAddress"),
                             driverProps.a("wsid"),
                             driverProps);

    // Login is the last step; if it throws, this reader's connection, input and output already
    // refer to the new connection.
    login.a(null);
  }

  /**
   * Reads a DONE, DONEPROC or DONEINPROC token: status, command and a count whose width depends on
   * connection.g(), and returns whether the token loop should continue. The status bits are tested
   * in the order 0x20, 2, 0x10, so a token with 0x20 set never records a count. For example, in
   * mode 1 a status of 0x10 with command 195 stores the count in updateCount, sets state to 3 and
   * returns false, which ends processTokens.
   */
  final boolean readDone(byte token)
          throws SQLException
  {
    try
    {
      //status flags
      int status = input.g();

      //current command
      int cmd = input.g();

      boolean moreResults;

      if ((status & 0x20) != 0)
      {
        // Clears the connection's cancel request, discards the count and continues.
        connection.a((dda3) null);
        if (connection.g() > 2)
        {
          input.l();
        }
        else
        {
          input.h();
        }
        moreResults = true;
      }
      else if ((status & 2) != 0 && pendingError == null)
      {
        // With no cancel request in progress this records error 7007 with the command number and
        // SQLState 08006; while a cancel request is pending, only the count is discarded.
        if (connection.a() == null)
        {
          String[] parameters = new String[] { Integer.toString(cmd) };
          pendingError = connection.e.a(pendingError, 1, 7007, parameters, "08006");
        }
        if (connection.g() > 2)
        {
          input.l();
        }
        else
        {
          input.h();
        }
        moreResults = true;
      }
      else if ((status & 0x10) != 0 && cmd != 193)
      {
        // In mode 2 the command, status and token are pushed back in the reverse of the order they
        // were read, so the token is read first again next time, and false stops the loop.
        if (mode == 2)
        {
          input.c(cmd);
          input.c(status);
          input.a(token);
          moreResults = false;
        }
        else if (mode == 1)
        {
          // Mode 1 stores the count and stops; mode 5 stores it and keeps reading, so the last
          // count wins there; any other mode discards it.
          state = 3;
          if (connection.g() > 2)
          {
            updateCount = (int) input.l();
          }
          else
          {
            updateCount = input.h();
          }
          moreResults = false;
        }
        else if (mode == 5)
        {
          state = 3;
          if (connection.g() > 2)
          {
            updateCount = (int) input.l();
          }
          else
          {
            updateCount = input.h();
          }
          moreResults = true;
        }
        else
        {
          if (connection.g() > 2)
          {
            input.l();
          }
          else
          {
            input.h();
          }
          moreResults = true;
        }
      }
      else if (cmd == 193)
      {
        // Command 193 discards its count and ends the loop only in mode 1 while rows are pending
        // (state 2).
        if (connection.g() > 2)
        {
          input.l();
        }
        else
        {
          input.h();
        }
        if (mode == 1 && state == 2)
        {
          moreResults = false;
        }
        else
        {
          moreResults = true;
        }
      }
      else if (cmd != 198 && cmd != 216 && cmd != 199 && cmd != 222 && cmd != 223 && cmd != 253)
      {
        // Commands outside the six listed never store a count and never stop the loop.
        if (connection.g() > 2)
        {
          input.l();
        }
        else
        {
          input.h();
        }
        moreResults = true;
      }
      else if (mode == 2)
      {
        // The six listed commands get the same per-mode handling as a token with the 0x10 bit,
        // even without that bit.
        input.c(cmd);
        input.c(status);
        input.a(token);
        moreResults = false;
      }
      else if (mode == 1)
      {
        state = 3;
        if (connection.g() > 2)
        {
          updateCount = (int) input.l();
        }
        else
        {
          updateCount = input.h();
        }
        moreResults = false;
      }
      else if (mode == 5)
      {
        state = 3;
        if (connection.g() > 2)
        {
          updateCount = (int) input.l();
        }
        else
        {
          updateCount = input.h();
        }
        moreResults = true;
      }
      else
      {
        if (connection.g() > 2)
        {
          input.l();
        }
        else
        {
          input.h();
        }
        moreResults = true;
      }
      return moreResults;
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Reads one value of tdsType from input and stores it in holder, treated as a dddx when
   * isDDfOracle is set and as a ddav otherwise. Nulls are stored by passing a type code, mostly
   * the code mapToJdbcType gives for that type. When isSlimColumn is set, the length comes from
   * slimTypeLength and no length prefix or null marker is read, as for the value inside a
   * sql_variant.
   */
  public final void readColumnValue(int valueType, Object holder, byte tdsType,
                             ddan unicodeDecoder,
                             int userDefinedMaxLen, int userDefinedScale, boolean isSlimColumn, int slimTypeLength, boolean isDDfOracle)
          throws SQLException
  {
    try
    {
      int len = slimTypeLength;
      switch (tdsType)
      {
        case -91:
        case -83:
        {
          if (!isSlimColumn)
          {
            len = input.g();
          }
          // A length of 0xFFFF, which is -1 once cast to short, marks null.
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(2);
              break;
            }
            ( (ddav) holder).a(2);
            break;
          }
          byte[] bytes;
          if (tdsType == -83)
          {
            // Fixed binary is returned at its declared length: with userDefinedMaxLen 8 and 5
            // bytes read, indexes 7, 6 and 5 are set to 0.
            bytes = new byte[userDefinedMaxLen];
            input.a(bytes, 0, len);
            for (long padCount = bytes.length - len; padCount > 0L; padCount -= 1L)
            {
              bytes[(int) (len + padCount) - 1] = 0;
            }
          }
          else
          {
            bytes = new byte[len];
            input.a(bytes, 0, len);
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(bytes);
            break;
          }
          ( (ddav) holder).a(bytes);
          break;
        }

        case -89:
        case -81:
        {
          if (!isSlimColumn)
          {
            len = input.g();
          }
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(10);
              break;
            }
            ( (ddav) holder).a(10);
            break;
          }
          // The column's decoder is placed in input.c only for this read and then replaced by the
          // connection's k decoder.
          input.c = unicodeDecoder;
          String string = input.a(len);
          input.c = this.connection.k;
          //pad fixed-length character data with blanks
          if (tdsType == -81 && userDefinedMaxLen > len)
          {
            // Fixed char is padded with spaces up to userDefinedMaxLen: 10 declared and 6 read
            // adds 4 spaces.
            int padlen = userDefinedMaxLen - len;
            StringBuilder buf = new StringBuilder(padlen);
            for (; padlen > 0; padlen--)
            {
              buf.append(' ');
            }
            string = string.concat(buf.toString());
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(string);
            break;
          }
          ( (ddav) holder).a(string);
          break;
        }

        // The national types are decoded with input.c as it stands and are not padded.
        case -25:
        case -17:
          if (!isSlimColumn)
          {
            len = input.g();
          }
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(10);
              break;
            }
            ( (ddav) holder).a(10);
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.a(len));
            break;
          }
          ( (ddav) holder).a(input.a(len));
          break;

        case 36:
          if (!isSlimColumn)
          {
            len = input.d();
          }
          // A length of 0 marks a null uniqueidentifier.
          if (len != 0)
          {
            byte[] guidBytes = new byte[len];
            input.a(guidBytes, 0, len);
            if (isDDfOracle)
            {
              ( (dddx) holder).a(guidBytes, 101);
              break;
            }
            ( (ddav) holder).a(guidBytes, 101);
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(101);
            break;
          }
          ( (ddav) holder).a(101);
          break;

        case 38:
          // The size read first selects how wide an integer follows, 1, 2, 4 or 8; any other size,
          // 0 among them, stores null.
          switch (input.d())
          {
            case 1:
              if (isDDfOracle)
              {
                ( (dddx) holder).b(input.d());
                break;
              }
              ( (ddav) holder).c(input.d());
              break;
            case 2:
              if (isDDfOracle)
              {
                ( (dddx) holder).b(input.e());
                break;
              }
              ( (ddav) holder).c(input.e());
              break;
            case 4:
              if (isDDfOracle)
              {
                ( (dddx) holder).b(input.h());
                break;
              }
              ( (ddav) holder).c(input.h());
              break;
            case 8:
              if (isDDfOracle)
              {
                ( (dddx) holder).a(input.l());
                break;
              }
              ( (ddav) holder).a(input.l());
              break;
            default:
              if (isDDfOracle)
              {
                ( (dddx) holder).a(4);
                break;
              }
              ( (ddav) holder).i();
              break;
          }
          break;

        case 40:
        {
          // When connection.g() exceeds 3, date and time values arrive as bytes with a length
          // where 0 means null and codes 112 to 115; otherwise they arrive as text with a 0xFFFF
          // null marker and codes 207 to 210.
          if (this.connection.g() > 3)
          {
            if (!isSlimColumn)
            {
              len = input.d();
            }
            if (len != 0)
            {
              byte[] bytes = new byte[len];
              input.a(bytes, 0, len);
              if (isDDfOracle)
              {
                ( (dddx) holder).a(bytes, len, 0, false, 112);
                break;
              }
              ( (ddav) holder).a(bytes, len, 0, false, 112);
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).a(112);
              break;
            }
            ( (ddav) holder).a(112);
            break;
          }
          if (!isSlimColumn)
          {
            len = input.g();
          }
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(207);
              break;
            }
            ( (ddav) holder).a(207);
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.a(len), false, 207);
            break;
          }
          ( (ddav) holder).a(input.a(len), false, 207);
          break;
        }

        case 41:
        {
          // Time passes the inverted ab flag of SQLServerImplConnection, datetime2 passes true and
          // datetimeoffset passes ac, matching the codes readColMetadata chose for such columns.
          if (this.connection.g() > 3)
          {
            if (!isSlimColumn)
            {
              len = input.d();
            }
            if (len != 0)
            {
              byte[] bytes = new byte[len];
              input.a(bytes, 0, len);
              if (isDDfOracle)
              {
                ( (dddx) holder).a(bytes, len, userDefinedScale, !((SQLServerImplConnection) this.connection.y.f).ab, 113);
                break;
              }
              ( (ddav) holder).a(bytes, len, userDefinedScale, !((SQLServerImplConnection) this.connection.y.f).ab, 113);
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).a(113);
              break;
            }
            ( (ddav) holder).a(113);
            break;
          }
          if (!isSlimColumn)
          {
            len = input.g();
          }
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(208);
              break;
            }
            ( (ddav) holder).a(208);
            break;
          }
          String text = input.a(len);
          if (isDDfOracle)
          {
            ( (dddx) holder).a(text, !((SQLServerImplConnection) this.connection.y.f).ab, 208);
            break;
          }
          ( (ddav) holder).a(text, !((SQLServerImplConnection) this.connection.y.f).ab, 208);
          break;
        }

        case 42:
        {
          if (this.connection.g() > 3)
          {
            if (!isSlimColumn)
            {
              len = input.d();
            }
            if (len != 0)
            {
              byte[] bytes = new byte[len];
              input.a(bytes, 0, len);
              if (isDDfOracle)
              {
                ( (dddx) holder).a(bytes, len, userDefinedScale, true, 114);
                break;
              }
              ( (ddav) holder).a(bytes, len, userDefinedScale, true, 114);
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).a(114);
              break;
            }
            ( (ddav) holder).a(114);
            break;
          }
          if (!isSlimColumn)
          {
            len = input.g();
          }
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(209);
              break;
            }
            ( (ddav) holder).a(209);
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.a(len), true, 209);
            break;
          }
          ( (ddav) holder).a(input.a(len), true, 209);
          break;
        }

        case 43:
        {
          if (this.connection.g() > 3)
          {
            if (!isSlimColumn)
            {
              len = input.d();
            }
            if (len != 0)
            {
              byte[] bytes = new byte[len];
              input.a(bytes, 0, len);
              if (isDDfOracle)
              {
                ( (dddx) holder).a(bytes, len, userDefinedScale, ((SQLServerImplConnection) this.connection.y.f).ac, 115);
                break;
              }
              ( (ddav) holder).a(bytes, len, userDefinedScale, ((SQLServerImplConnection) this.connection.y.f).ac, 115);
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).a(115);
              break;
            }
            ( (ddav) holder).a(115);
            break;
          }
          if (!isSlimColumn)
          {
            len = input.g();
          }
          if (!isSlimColumn && (short) len == -1)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(210);
              break;
            }
            ( (ddav) holder).a(210);
            break;
          }
          String text = input.a(len);
          if (isDDfOracle)
          {
            ( (dddx) holder).a(text, ((SQLServerImplConnection) this.connection.y.f).ac, 210);
            break;
          }
          ( (ddav) holder).a(text, ((SQLServerImplConnection) this.connection.y.f).ac, 210);
          break;
        }

        // The types from here to bigint have fixed widths and no length prefix, and these branches
        // never store null.
        case 48:
          if (isDDfOracle)
          {
            ( (dddx) holder).b(input.d());
            break;
          }
          ( (ddav) holder).c(input.d());
          break;

        case 50:
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.c());
            break;
          }
          ( (ddav) holder).a(input.c());
          break;

        case 52:
          if (isDDfOracle)
          {
            ( (dddx) holder).b(input.e());
            break;
          }
          ( (ddav) holder).c(input.e());
          break;

        case 56:
          if (isDDfOracle)
          {
            ( (dddx) holder).b(input.h());
            break;
          }
          ( (ddav) holder).c(input.h());
          break;

        case 58:
        {
          byte[] dbytes = new byte[4];
          input.a(dbytes, 0, 4);
          if (isDDfOracle)
          {
            ( (dddx) holder).a(dbytes, 103);
            break;
          }
          ( (ddav) holder).a(dbytes, 103);
          break;
        }

        case 59:
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.k());
            break;
          }
          ( (ddav) holder).a(input.k());
          break;

        // Money is given to ddaf as two ints; Java evaluates arguments left to right, so the first
        // int read becomes the first argument.
        case 60:
          if (isDDfOracle)
          {
            ( (dddx) holder).a(new ddaf(input.h(), input.h(), userDefinedScale));
            break;
          }
          ( (ddav) holder).a(new ddaf(input.h(), input.h(), userDefinedScale));
          break;

        case 61:
        {
          byte[] dbytes = new byte[8];
          input.a(dbytes, 0, 8);
          if (isDDfOracle)
          {
            ( (dddx) holder).a(dbytes, 102);
            break;
          }
          ( (ddav) holder).a(dbytes, 102);
          break;
        }

        case 62:
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.m());
            break;
          }
          ( (ddav) holder).a(input.m());
          break;

        case 98:
        {
          // A typeLen of 0 is null; otherwise the base type and a property length come first, then
          // properties that depend on the base type, then the value itself.
          int typeLen = input.h();
          if (typeLen == 0) // SQL NULL
          {
            ( (ddav) holder).a(10);
            break;
          }
          // The collation goes into the shared 5-byte scratch array that readColMetadata also
          // uses.
          byte[] collation = getScratch(5);
          ddan variantUnicodeDecoder = null;
          int variantUserMaxLen = 0;
          short variantUserScale = 0;
          byte variantType = input.c();
          short propLen = input.d();
          switch (variantType)
          {
            case -91:
            case -83:
            case 37:
            case 45:
              variantUserMaxLen = input.g();
              break;
            case -89:
            case -81:
            case -25:
            case -17:
            case 39:
            case 47:
              input.a(collation, 0, 5);
              variantUnicodeDecoder = connection.a(connection.a(collation));
              input.g();
              break;
            case -15:
            case 34:
            case 35:
            case 38:
            case 55:
            case 63:
            case 98:
            case 99:
            case 104:
            case 109:
            case 110:
            case 111:
              // These base types raise the ddm.a check with a false condition.
              weblogic.sqlserverutil.ddm.a("Unexpected sql_variant type.", false);
              break;
            case 60:
            case 122:
              // Money carries no properties: its scale is always 4.
              variantUserScale = 4;
            // The money cases above fall into this group with their scale already set, so they
            // share the propLen == 0 check.
            case 36:
            case 40:
            case 48:
            case 50:
            case 52:
            case 56:
            case 58:
            case 59:
            case 61:
            case 62:
            case 127:
              weblogic.sqlserverutil.ddm.a("Unexpected sql_variant property", propLen == 0);
              break;
            case 41:
            case 42:
            case 43:
              variantUserScale = input.d();
              break;
            case 106:
            case 108:
              variantUserMaxLen = input.d();
              variantUserScale = input.d();
              break;
            default:
              break;
          }
          // The value is read in place by a nested call with the length given rather than read:
          // typeLen 12 and propLen 7 leave 12 - (2 + 7) = 3 bytes. The nested call passes false
          // for isDDfOracle, so it treats holder as a ddav.
          readColumnValue(valueType,
                          holder,
                          variantType,
                          variantUnicodeDecoder,
                          variantUserMaxLen,
                          variantUserScale,
                          true, //variant always has the length field.
                          typeLen - (2 + propLen),
                          false);
          break;
        }

        // The first byte is the value's size; 0 stores null with code 1.
        case 104:
          if (input.c() != 0)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(input.c());
              break;
            }
            ( (ddav) holder).a(input.c());
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(1);
            break;
          }
          ( (ddav) holder).a(1);
          break;

        case 106:
        case 108:
        {
          if (!isSlimColumn)
          {
            len = input.d();
          }
          // Length 0 means null; otherwise the sign byte is part of the length, so len - 1
          // magnitude bytes follow, least significant first.
          if (!isSlimColumn && len == 0) // null
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(8);
              break;
            }
            ( (ddav) holder).i();
            break;
          }

          // 0 is negative, 1 is positive
          short sign = input.d();

          len--;

          // The magnitude lands in a shared scratch array of that length, whose contents hold only
          // until the next getScratch call for the same length.
          byte[] bytes = getScratch(len);

          input.a(bytes, 0, len);

          // valueType 10 asks for text, which formatDecimal builds from the same bytes.
          if (valueType == 10)
          {
            ( (ddav) holder).a(formatDecimal(bytes, len, sign, userDefinedScale));
            break;
          }

          // Precision above 18 goes through BigInteger: bytes {0x39, 0x30} reversed to {0x30,
          // 0x39} give 12345, which with scale 2 becomes 123.45. The swap walks the first half
          // only: with 3 bytes half is 0, so bytes 0 and 2 swap and the middle stays.
          if (userDefinedMaxLen > 18)
          {
            //convert the little-endian magnitude to big-endian
            int half = len / 2 - 1;
            int last = len - 1;
            for (int i = half; i >= 0; i--)
            {
              byte tmp = bytes[last - i];
              bytes[last - i] = bytes[i];
              bytes[i] = tmp;
            }
            BigInteger tempBigInteger =
                    new BigInteger(sign == 0 ? -1 : 1, bytes);
            if (isDDfOracle)
            {
              ( (dddx) holder).a(new BigDecimal(tempBigInteger, userDefinedScale));
              break;
            }
            ( (ddav) holder).a(new BigDecimal(tempBigInteger, userDefinedScale));
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(new ddaf(bytes, sign == 0 ? -1 : 1, userDefinedScale));
            break;
          }
          // A ddav holder already holding a ddaf has that object reset from the bytes, so no new
          // ddaf is made.
          Object current = ( (ddav) holder).e();
          if (current instanceof ddaf)
          {
            ( (ddaf) current).a(bytes, sign == 0 ? -1 : 1, userDefinedScale);
            break;
          }
          ( (ddav) holder).a(new ddaf(bytes, sign == 0 ? -1 : 1, userDefinedScale));
          break;
        }

        case 109:
        {
          // Sizes 4 and 8 are read through input.k() and input.m(); any other size stores null.
          short floatLen = input.d();
          if (floatLen == 4)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(input.k());
              break;
            }
            ( (ddav) holder).a(input.k());
            break;
          }
          if (floatLen == 8)
          {
            if (isDDfOracle)
            {
              ( (dddx) holder).a(input.m());
              break;
            }
            ( (ddav) holder).a(input.m());
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(7);
            break;
          }
          ( (ddav) holder).i();
          break;
        }

        case 110:
        {
          // Size 8 is read as two ints like fixed money, any other nonzero size as bytes passed to
          // ddaf, and 0 as null with code 21.
          short moneyLen = input.d();
          if (moneyLen != 0)
          {
            if (moneyLen == 8)
            {
              if (isDDfOracle)
              {
                ( (dddx) holder).a(new ddaf(input.h(), input.h(), userDefinedScale));
                break;
              }
              ( (ddav) holder).a(new ddaf(input.h(), input.h(), userDefinedScale));
              break;
            }
            byte[] bytes = getScratch(moneyLen);
            input.a(bytes, 0, moneyLen);
            if (isDDfOracle)
            {
              ( (dddx) holder).a(new ddaf(bytes, userDefinedScale));
              break;
            }
            ( (ddav) holder).a(new ddaf(bytes, userDefinedScale));
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(21);
            break;
          }
          ( (ddav) holder).a(21);
          break;
        }

        case 111:
        {
          short datetimeLen = input.d();
          if (datetimeLen != 0)
          {
            byte[] datetime = new byte[datetimeLen];
            input.a(datetime, 0, datetimeLen);
            // 4 bytes are passed with code 103 and any other nonzero size with 102, the same codes
            // as fixed smalldatetime and datetime.
            if (datetimeLen == 4)
            {
              if (isDDfOracle)
              {
                ( (dddx) holder).a(datetime, 103);
                break;
              }
              ( (ddav) holder).a(datetime, 103);
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).a(datetime, 102);
              break;
            }
            ( (ddav) holder).a(datetime, 102);
            break;
          }
          if (isDDfOracle)
          {
            ( (dddx) holder).a(102);
            break;
          }
          ( (ddav) holder).i();
          break;
        }

        case 122:
        {
          byte[] bytes = getScratch(4);
          input.a(bytes, 0, 4);
          if (isDDfOracle)
          {
            ( (dddx) holder).a(new ddaf(bytes, userDefinedScale));
            break;
          }
          ( (ddav) holder).a(new ddaf(bytes, userDefinedScale));
          break;
        }

        case 127:
          if (isDDfOracle)
          {
            ( (dddx) holder).a(input.l());
            break;
          }
          ( (ddav) holder).a(input.l());
          break;

        default:
        {
          // An unknown type raises error 7005 with the type's name and SQLState 08006.
          String[] parameters = new String[] { sqlTypeName(tdsType) };
          throw connection.e.a(7005, parameters, "08006");
        }
      }
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Maps the TDS type to the internal value type used for the column. If
   * there is none, -1 will be returned.
   */
  final int mapToJdbcType(byte tdsType, int userMaxLength, int userDefinedScale)
  {
    // Returns -1 when no code applies; userDefinedScale is not used. The codes match
    // readColumnValue's choices: decimal precision up to 18 maps to 21, its ddaf path, and above
    // 18 to 8, its BigDecimal path.
    int result = -1;
    switch (tdsType)
    {
    case -91:
    case -83:
      // A declared length of 65535 marks the max-length form, which maps to 14 or 18 instead.
      if (userMaxLength == 65535)
      {
        result = 14;
        break;
      }
      result = 2;
      break;

    case -89:
    case -81:
    case -25:
    case -17:
      if (userMaxLength == 65535)
      {
        result = 18;
        break;
      }
      result = 10;
      break;

    case -15:
      // xml follows the y setting of SQLServerImplConnection: -4 gives 14, -1 and 2009 give 18,
      // any other value leaves -1.
      switch (((SQLServerImplConnection) (this.connection.y.f)).y)
      {
      case -4:
        result = 14;
        break;
      case -1:
      case 2009:
        result = 18;
        break;
      default:
        break;
      }
      break;

    case 34:
      result = 14;
      break;

    case 35:
    case 99:
      result = 18;
      break;

    case 36:
      result = 101;
      break;

    case 38:
      if (userMaxLength == 8)
      {
        result = 5;
        break;
      }
      result = 4;
      break;

    // The date and time types map by connection.g() exactly as readColumnValue reads them.
    case 40:
      if (this.connection.g() > 3)
      {
        result = 112;
        break;
      }
      result = 207;
      break;

    case 41:
      if (this.connection.g() > 3)
      {
        result = 113;
        break;
      }
      result = 208;
      break;

    case 42:
      if (this.connection.g() > 3)
      {
        result = 114;
        break;
      }
      result = 209;
      break;

    case 43:
      if (this.connection.g() > 3)
      {
        result = 115;
        break;
      }
      result = 210;
      break;

    case 48:
    case 52:
    case 56:
      result = 4;
      break;

    case 50:
    case 104:
      result = 1;
      break;

    case 58:
      result = 103;
      break;

    case 59:
      result = 6;
      break;

    case 60:
    case 110:
    case 122:
      result = 21;
      break;

    case 61:
      result = 102;
      break;

    case 62:
      result = 7;
      break;

    case 106:
    case 108:
      if (userMaxLength > 18)
      {
        result = 8;
        break;
      }
      result = 21;
      break;

    case 109:
      if (userMaxLength == 4)
      {
        result = 6;
        break;
      }
      result = 7;
      break;

    case 111:
      if (userMaxLength == 4)
      {
        result = 103;
        break;
      }
      result = 102;
      break;

    case 127:
      result = 5;
      break;

    default:
      break;
    }
    return result;
  }

  /**
   * Returns a holder for the type: existingValue is kept when its l() already equals the mapped
   * code; with no mapping and no existing value, ddav.a(connection.y) makes one; otherwise
   * connection.y.f creates one for the code.
   */
  protected ddav resolveValue(byte tdsType,
                                         int userDefinedMaxLen,
                                         int userDefinedScale,
                                         ddav existingValue)
  {
    int result = mapToJdbcType(tdsType, userDefinedMaxLen, userDefinedScale);
    if (existingValue == null && result == -1)
    {
      return ddav.a(connection.y);
    }
    if (existingValue != null && existingValue.l() == result)
    {
      return existingValue;
    }

    return connection.y.f.a(result, ddby.a);
  }

  /**
   * Used for ORDER tokens: the length value read first tells how many bytes to skip.
   */
  final void skipToken()
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    int tokenLength = input.g();
    input.b(tokenLength);
  }

  /**
   * read all the info for a set of columns returned by a query and set up the
   * columns array.
   */
  final void readColMetadata(byte token)
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    // A new result begins: rows may follow (state 2) and the row count restarts.
    finished = false;
    state = 2;
    rowCount = 0;

    int columnCount = input.g();

    // 65535 columns means none; returning here keeps the previous columns and row set selected.
    if (columnCount == 65535)
    {
      // No columns.
      return;
    }

    rowSetStarted = true;

    boolean isAltMetadata = token == -120;

    Integer computeId;

    // ALTMETADATA starts with a compute id, used as the key, and a by-column list that is read and
    // dropped.
    if (isAltMetadata)
    {
      computeId = Integer.valueOf(input.g());
      short byColumns = input.d();
      for (int i = 0; i < byColumns; i++)
      {
        input.g();
      }
    }
    else
    {
      computeId = defaultKey;
    }

    // The new row set and column array are stored under the key, replacing earlier ones with the
    // same key, and the LOB count is reset for the new columns.
    rowSet = new ddag();
    rowSetsByKey.put(computeId, rowSet);

    columns = new weblogic.jdbc.sqlserver.ddd[columnCount];
    lobColumnCount = -1;
    rowSet.a(columns);
    this.columnsByKey.put(computeId, columns);

    ddda serverConnection = this.connection.y.f;

    for (int i = 0; i < columnCount; i++)
    {
      short precision = 0;
      short scale = 0;
      int tdsLen = 0;
      short aggregateOp = 0;
      int aggregateColumn = 0;

      // Each column is built from fields in a fixed order: aggregate info for ALTMETADATA, user
      // type, flags, type, length, scale or precision, collation, table name for text types, xml
      // schema info, then the name.
      weblogic.jdbc.sqlserver.ddd col = new weblogic.jdbc.sqlserver.ddd(this.connection.y);

      if (isAltMetadata)
      {
        aggregateOp = input.d();
        aggregateColumn = input.g();
      }

      int userType;

      // The width of the user type follows connection.g(), as the counts in readDone do.
      if (this.connection.g() > 2)
      {
        userType = input.h();
      }
      else
      {
        userType = input.g();
      }

      int flags = input.g();
      col.c = flags;
      byte tdsType = input.c();
      col.a = tdsType;

      // The length prefix depends on the type; types not listed have a fixed length and leave
      // tdsLen at 0.
      switch (tdsType)
      {
        case -91:
        case -89:
        case -83:
        case -81:
        case -25:
        case -17:
          tdsLen = input.g();
          break;
        case 34:
        case 35:
        case 99:
          tdsLen = (int) input.j();
          break;
        case 36:
        case 38:
        case 104:
        case 106:
        case 108:
        case 109:
        case 110:
        case 111:
          tdsLen = input.d();
          break;
        case 98:
          // For sql_variant, 9 is taken off the declared length.
          tdsLen = (int) input.j() - 9;
          break;
        default:
          break;
      }

      // The time types carry only a scale, and their length is looked up in ddd.a by that scale,
      // plus 3 for datetime2 and 5 for datetimeoffset.
      if (tdsType == 41)
      {
        scale = input.d();
        tdsLen = ddd.a[scale];
      }
      else if (tdsType == 42)
      {
        scale = input.d();
        tdsLen = ddd.a[scale] + 3;
      }
      else if (tdsType == 43)
      {
        scale = input.d();
        tdsLen = ddd.a[scale] + 3 + 2;
      }

      col.b = tdsLen;

      if (tdsType == 106 || tdsType == 108)
      {
        precision = input.d();
        scale = input.d();
      }

      //collation
      if (this.connection.g() >= 2)
      {
        // Collation bytes come with char, varchar and text, whose decoder is built from them, and
        // with nchar, nvarchar and ntext, which read them but keep connection.k.
        byte[] collation = getScratch(5);
        switch (tdsType)
        {
          case -89:
          case -81:
          case 35:
            input.a(collation, 0, 5);
            col.i = this.connection.a(this.connection.a(collation));
            col.x = col.i;
            break;
          case -25:
          case -17:
          case 99:
            input.a(collation, 0, 5);
            col.x = this.connection.k;
            break;
          default:
            break;
        }
      }
      else if (tdsType == -81 || tdsType == -89 || tdsType == 35)
      {
        // Without collation bytes, char, varchar and text columns use connection.l for both
        // decoders.
        col.i = this.connection.l;
        col.x = this.connection.l;
      }

      //table name of text, ntext and image columns
      if (tdsType == 35 || tdsType == 99 || tdsType == 34)
      {
        // Names of text, ntext and image columns arrive in one to four parts and fill from the
        // table name backwards; with four parts the first is read and dropped.
        if (this.connection.g() > 2)
        {
          byte partsCount = input.c();
          if (partsCount == 1)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).j = input.a(input.g() << 1);
          }
          else if (partsCount == 2)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).i = input.a(input.g() << 1);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).j = input.a(input.g() << 1);
          }
          else if (partsCount == 3)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).a = input.a(input.g() << 1);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).i = input.a(input.g() << 1);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).j = input.a(input.g() << 1);
          }
          else if (partsCount == 4)
          {
            input.a(input.g() << 1);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).a = input.a(input.g() << 1);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).i = input.a(input.g() << 1);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).j = input.a(input.g() << 1);
          }
        }
        else
        {
          // On this path a dotted name is not stored, so only an unqualified name reaches the
          // column.
          String tableName = input.a(input.g() << 1);
          if (tableName.indexOf('.') == -1)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).j = tableName;
          }
        }
      }

      //skip the xml schema information
      if (tdsType == -15 && input.c() == 1)
      {
        // Thanks to the short-circuit, the flag byte is consumed only for xml; when it is 1, three
        // schema names follow and are read and dropped.
        input.a(input.c() << 1);
        input.a(input.c() << 1);
        input.a(input.g() << 1);
      }

      col.d = input.a(input.d() << 1);
      // An unnamed ALTMETADATA column gets a label such as "Sum(price)" from aggregateLabel.
      if (col.d.length() == 0 && isAltMetadata)
      {
        col.d = aggregateLabel(aggregateOp, aggregateColumn);
      }
      ((weblogic.jdbc.sqlserverbase.ddaf) col).c = col.d;

      // Fills in, per type, the display type name, sizes, scale, the value holder and its code;
      // the LOB types also get h set to the holder.
      switch (col.a)
      {
        case -91:
          // Varbinary with length 65535 is rebuilt with the image code 34 and h set, and varchar
          // and nvarchar of that length below with 35 and 99 likewise.
          if (tdsLen == 65535)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = Integer.MAX_VALUE;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = Integer.MAX_VALUE;
            col.u = false;
            col.s = 1;
            col.a(-4);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "varbinary(max)";
            col.j = true;
            col.a = 34;
            col.f = new ddat(serverConnection.a, 78);
            col.w = 78;
            col.h = (dda4) col.f;
            break;
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = ((weblogic.jdbc.sqlserverbase.ddaf) col).g << 1;
          // The second size is twice the declared length: 16 gives 32.
          col.s = 4;
          col.u = false;
          col.a(-3);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "varbinary";
          col.f = new ddas(serverConnection.a, tdsLen);
          col.w = 164;
          break;
        case -89:
          if (tdsLen == 65535)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = Integer.MAX_VALUE;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = Integer.MAX_VALUE;
            col.u = false;
            col.s = 4;
            col.a(-1);
            col.w = 18;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "varchar(max)";
            col.j = true;
            col.a = 35;
            col.f = new weblogic.jdbc.sqlserver.ddav(serverConnection.a, col.i);
            col.w = 76;
            col.h = (dda4) col.f;
            break;
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen;
          col.s = 4;
          col.u = false;
          col.a(12);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "varchar";
          col.f = new ddau(serverConnection.a, tdsLen, col.i);
          col.w = 53;
          break;
        case -83:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = ((weblogic.jdbc.sqlserverbase.ddaf) col).g << 1;
          col.s = 4;
          col.u = false;
          col.a(-2);
          // userType 80 labels a binary column "timestamp".
          if (userType == 80)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "timestamp";
          }
          else
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "binary";
          }
          col.f = new weblogic.jdbc.sqlserver.ddl(serverConnection.a, tdsLen);
          col.w = 163;
          break;
        case -81:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen;
          col.s = 4;
          col.u = false;
          col.a(1);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "char";
          col.f = new weblogic.jdbc.sqlserver.ddo(serverConnection.a, tdsLen, col.i);
          col.w = 54;
          break;
        case -25:
          if (tdsLen == 65535)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 1073741823;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 1073741823;
            col.u = false;
            col.s = 4;
            // y.p() chooses between two codes for national text; the same choice recurs for
            // nvarchar, nchar, ntext and datetimeoffset.
            if (this.connection.y.p())
            {
              col.a(-1);
            }
            else
            {
              col.a(-16);
            }
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "nvarchar(max)";
            col.j = true;
            col.a = 99;
            col.f = new ddae(serverConnection.a, 77);
            col.w = 77;
            col.h = (dda4) col.f;
            break;
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen / 2;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen / 2;
          // The length arrives in bytes and is halved for the national types: 100 bytes give 50.
          col.s = 4;
          col.u = false;
          if (this.connection.y.p())
          {
            col.a(12);
          }
          else
          {
            col.a(-9);
          }
          // userType 256 labels the column "sysname".
          if (userType == 256)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "sysname";
          }
          else
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "nvarchar";
          }
          col.f = new ddad(serverConnection.a, ((weblogic.jdbc.sqlserverbase.ddaf) col).g);
          col.w = 69;
          break;
        case -17:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen / 2;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen / 2;
          col.s = 4;
          col.u = false;
          if (this.connection.y.p())
          {
            col.a(1);
          }
          else
          {
            col.a(-15);
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "nchar";
          col.f = new ddab(serverConnection.a, ((weblogic.jdbc.sqlserverbase.ddaf) col).g);
          col.w = 70;
          break;
        case -15:
        {
          // xml uses the same y setting as mapToJdbcType and readLobValue to choose its sizes and
          // holder code.
          short xmlType = ((SQLServerImplConnection) this.connection.y.f).y;
          col.u = false;
          col.s = 1;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "xml";
          col.a(xmlType);
          switch (xmlType)
          {
            case -4:
              ((weblogic.jdbc.sqlserverbase.ddaf) col).b = Integer.MAX_VALUE;
              ((weblogic.jdbc.sqlserverbase.ddaf) col).g = Integer.MAX_VALUE;
              col.w = 79;
              col.f = new ddat(serverConnection.a, 79);
              break;
            case -1:
              ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 1073741823;
              ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 1073741823;
              col.w = 80;
              col.f = new ddae(serverConnection.a, 80);
              break;
            case 2009:
              ((weblogic.jdbc.sqlserverbase.ddaf) col).b = Integer.MAX_VALUE;
              ((weblogic.jdbc.sqlserverbase.ddaf) col).g = Integer.MAX_VALUE;
              col.w = 81;
              col.f = new ddae(serverConnection.a, 81);
              break;
            default:
              break;
          }
          col.h = (dda4) col.f;
          col.j = true;
          break;
        }
        case 34:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen;
          col.u = false;
          col.s = 1;
          col.a(-4);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "image";
          col.w = 75;
          col.f = new ddx(serverConnection.a);
          col.h = (dda4) col.f;
          break;
        case 35:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen;
          col.u = false;
          col.s = 4;
          col.a(-1);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "text";
          col.w = 73;
          col.f = new weblogic.jdbc.sqlserver.ddan(serverConnection.a, col.i);
          col.h = (dda4) col.f;
          break;
        case 36:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 36;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 36;
          col.s = 4;
          col.u = false;
          col.a(1);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "uniqueidentifier";
          col.w = 151;
          col.f = new ddar(serverConnection.a);
          break;
        case 38:
          col.s = 4;
          if (tdsLen == 1)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "tinyint";
            col.a(-6);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 3;
            col.u = false;
            col.w = 56;
            col.f = new ddaq(serverConnection.a);
            break;
          }
          if (tdsLen == 2)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "smallint";
            col.a(5);
            col.w = 58;
            col.f = new ddak(serverConnection.a);
            break;
          }
          if (tdsLen == 4)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "int";
            col.a(4);
            col.w = 52;
            col.f = new ddz(serverConnection.a);
            break;
          }
          if (tdsLen == 8)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "bigint";
            col.a(-5);
            col.w = 60;
            col.f = new weblogic.jdbc.sqlserver.ddk(serverConnection.a);
            break;
          }
          weblogic.sqlserverutil.ddm.a("Unexpected integer length returned", false);
          break;
        case 40:
          col.s = 4;
          col.u = false;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "date";
          col.a(91);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 10;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 10;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 0;
          col.w = 162;
          col.f = new weblogic.jdbc.sqlserver.ddp(serverConnection.a);
          break;
        case 41:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "time";
          col.s = 4;
          col.u = false;
          // The ab flag chooses both the column code and the holder code for time, in step with
          // the inverted flag readColumnValue passes.
          if (((SQLServerImplConnection) this.connection.y.f).ab)
          {
            col.e = 92;
          }
          else
          {
            col.e = 93;
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 8 + (scale > 0 ? scale + 1 : 0);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = ((weblogic.jdbc.sqlserverbase.ddaf) col).b;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = scale;
          // The size grows by scale plus one when scale is above 0: scale 3 gives 12 for time, 23
          // for datetime2 and 30 for datetimeoffset; scale 0 adds nothing.
          if (((SQLServerImplConnection) this.connection.y.f).ab)
          {
            col.w = 160;
          }
          else
          {
            col.w = 161;
          }
          col.f = new ddao(serverConnection.a, col.w, ((weblogic.jdbc.sqlserverbase.ddaf) col).h, col.b);
          break;
        case 42:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "datetime2";
          col.s = 4;
          col.u = false;
          col.e = 93;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 19 + (scale > 0 ? scale + 1 : 0);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = ((weblogic.jdbc.sqlserverbase.ddaf) col).b;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = scale;
          col.w = 166;
          col.f = new weblogic.jdbc.sqlserver.ddr(serverConnection.a, scale, tdsLen);
          break;
        case 43:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "datetimeoffset";
          col.s = 4;
          col.u = false;
          // With ac set, e becomes 93 and the holder code 167; otherwise the code is set through
          // col.a as for nvarchar and the holder code is 168.
          if (((SQLServerImplConnection) this.connection.y.f).ac)
          {
            col.e = 93;
          }
          else if (this.connection.y.p())
          {
            col.a(12);
          }
          else
          {
            col.a(-9);
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 26 + (scale > 0 ? scale + 1 : 0);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = ((weblogic.jdbc.sqlserverbase.ddaf) col).b;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = scale;
          col.w = ((SQLServerImplConnection) this.connection.y.f).ac ? 167 : 168;
          col.f = new ddt(serverConnection.a, col.w, scale, tdsLen);
          break;
        case 48:
          col.s = 4;
          col.a(-6);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 3;
          col.u = false;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "tinyint";
          col.w = 55;
          col.f = new ddap(serverConnection.a);
          break;
        case 50:
        case 104:
          col.s = 4;
          col.u = false;
          col.a(-7);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "bit";
          if (col.a == 104)
          {
            col.w = 72;
            col.f = new weblogic.jdbc.sqlserver.ddn(serverConnection.a);
            break;
          }
          col.w = 71;
          col.f = new weblogic.jdbc.sqlserver.ddm(serverConnection.a);
          break;
        case 52:
          col.s = 4;
          col.a(5);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "smallint";
          col.w = 57;
          col.f = new weblogic.jdbc.sqlserver.ddaj(serverConnection.a);
          break;
        case 56:
          col.s = 4;
          col.a(4);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "int";
          col.w = 51;
          col.f = new ddy(serverConnection.a);
          break;
        case 58:
          col.s = 4;
          col.u = false;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "smalldatetime";
          col.a(93);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 16;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 16;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 3;
          col.w = 153;
          col.f = new ddah(serverConnection.a);
          break;
        case 59:
          col.s = 4;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "real";
          col.a(7);
          col.w = 61;
          col.f = new weblogic.jdbc.sqlserver.ddaf(serverConnection.a);
          break;
        case 60:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 4;
          col.n = true;
          col.s = 4;
          col.a(3);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "money";
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 21;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 19;
          col.w = 67;
          col.f = new dd_(serverConnection.a);
          break;
        case 61:
          col.s = 4;
          col.u = false;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "datetime";
          col.a(93);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 23;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 23;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 3;
          col.w = 152;
          col.f = new weblogic.jdbc.sqlserver.ddq(serverConnection.a);
          break;
        case 62:
          col.s = 4;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "float";
          col.a(6);
          col.w = 63;
          col.f = new ddv(serverConnection.a);
          break;
        case 98:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 0;
          col.u = false;
          col.s = 4;
          col.a(12);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "sql_variant";
          col.w = 169;
          col.f = new ddaw(serverConnection.a);
          break;
        case 99:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = tdsLen / 2;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = tdsLen / 2;
          col.u = false;
          col.s = 4;
          if (this.connection.y.p())
          {
            col.a(-1);
          }
          else
          {
            col.a(-16);
          }
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "ntext";
          col.w = 74;
          col.f = new ddac(serverConnection.a);
          col.h = (dda4) col.f;
          break;
        case 106:
        case 108:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = precision;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = ((weblogic.jdbc.sqlserverbase.ddaf) col).g + 2;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = scale;
          // The size is precision + 2, and one more when precision equals scale: precision 5 scale
          // 2 gives 7, precision 5 scale 5 gives 8.
          if (((weblogic.jdbc.sqlserverbase.ddaf) col).g == ((weblogic.jdbc.sqlserverbase.ddaf) col).h)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b++;
          }
          col.s = 4;
          if (col.a == 108)
          {
            col.a(2);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "numeric";
          }
          else
          {
            col.a(3);
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "decimal";
          }
          col.w = 159;
          col.f = new ddu(serverConnection.a, col.b, ((weblogic.jdbc.sqlserverbase.ddaf) col).g,
                  ((weblogic.jdbc.sqlserverbase.ddaf) col).h);
          break;
        case 109:
          col.s = 4;
          if (tdsLen == 4)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "real";
            col.a(7);
            col.w = 62;
            col.f = new weblogic.jdbc.sqlserver.ddag(serverConnection.a);
            break;
          }
          if (tdsLen == 8)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "float";
            col.a(6);
            col.w = 64;
            col.f = new ddw(serverConnection.a);
          }
          break;
        case 110:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 4;
          col.n = true;
          col.s = 4;
          col.a(3);
          if (tdsLen == 4)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "smallmoney";
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 12;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 10;
            col.w = 66;
            col.f = new ddam(serverConnection.a);
            break;
          }
          if (tdsLen == 8)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "money";
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 21;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 19;
            col.w = 68;
            col.f = new ddaa(serverConnection.a);
          }
          break;
        case 111:
          col.s = 4;
          col.u = false;
          col.a(93);
          if (tdsLen == 4)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "smalldatetime";
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 16;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 16;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 0;
            col.w = 165;
            col.f = new ddai(serverConnection.a);
            break;
          }
          if (tdsLen == 8)
          {
            ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "datetime";
            ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 23;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 23;
            ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 3;
            col.w = 158;
            col.f = new weblogic.jdbc.sqlserver.dds(serverConnection.a);
          }
          break;
        case 122:
          ((weblogic.jdbc.sqlserverbase.ddaf) col).h = 4;
          col.n = true;
          col.s = 4;
          col.a(3);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "smallmoney";
          ((weblogic.jdbc.sqlserverbase.ddaf) col).b = 12;
          ((weblogic.jdbc.sqlserverbase.ddaf) col).g = 10;
          col.w = 65;
          col.f = new ddal(serverConnection.a);
          break;
        case 127:
          col.s = 4;
          col.a(-5);
          ((weblogic.jdbc.sqlserverbase.ddaf) col).f = "bigint";
          col.w = 59;
          col.f = new weblogic.jdbc.sqlserver.ddj(serverConnection.a);
          break;
        default:
        {
          String[] parameters = new String[] { sqlTypeName(col.a) };
          throw this.connection.e.a(7005, parameters, "08006");
        }
      }

      // fetchColumn and fetchLobs read values through col.g, so each type branch above has to
      // assign col.f.
      col.g = (weblogic.jdbc.sqlserver.dde) col.f;

      //checking nullability
      if ((flags & 1) == 0)
      {
        col.p = 0;
      }
      else
      {
        col.p = 1;
      }

      //checking identity column
      if ((flags & 0x10) == 0)
      {
        col.k = false;
      }
      else
      {
        col.k = true;
        ((weblogic.jdbc.sqlserverbase.ddaf) col).f = ((weblogic.jdbc.sqlserverbase.ddaf) col).f + " identity";
      }

      //checking updatability
      if ((flags & 2) == 0)
      {
        col.m = false;
      }
      else
      {
        col.m = true;
      }

      col.o = false;

      // Bits 0x4 and 0x8 each set r and clear q; with neither, q is set; with both, the ddm.a
      // check is raised.
      switch (flags & 0xc)
      {
        case 0:
          col.q = true;
          col.r = false;
          break;
        case 4:
          col.q = false;
          col.r = true;
          break;
        case 8:
          col.q = false;
          col.r = true;
          break;
        default:
          weblogic.sqlserverutil.ddm.a("Unexpected read flags", false);
          break;
      }

      // The column goes both into the row set and into columns at its position.
      rowSet.a(col);
      columns[i] = col;
    }

    // Both branches leave the main row set selected: a nested ALTMETADATA selects defaultKey, and
    // the main metadata reads its header tokens, which may hold ALTMETADATA, before selecting its
    // own key again.
    if (isAltMetadata)
    {
      selectRowSet(defaultKey);
    }
    else
    {
      //read the tokens that describe the columns further
      readColumnHeaders();
      selectRowSet(computeId);
    }

    // The bitmap is therefore sized for the main column list: 10 columns give 2 bytes.
    bitmapSize = (columns.length + 7) / 8;
    nullBitmap = new byte[bitmapSize];
    bitmapInUse = false;
  }

  final void readTableNames()
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    // length is the byte count of the whole token and each name is subtracted from it: a two-part
    // name "dbo" and "t" costs 1 + (2 + 6) + (2 + 2) = 13.
    int length = input.g();

    while (length > 0)
    {
      int sizeOfTablenames = 0; //the size of the table names in this packet
      // An entry is added for every name, empty parts included, so a column's table number stays
      // its position in tableNames.
      TableNameParts namesInPkt = new TableNameParts();

      if (this.connection.g() > 2)
      {
        byte partsCount = input.c();
        // A parts count other than 1, 2 or 3 adds an empty entry and subtracts only 1 from the
        // length.
        if (partsCount == 1)
        {
          int partNameLen = (input.g()) << 1;
          namesInPkt.table = input.a(partNameLen);
          sizeOfTablenames += 2 + partNameLen;
        }
        else if (partsCount == 2)
        {
          int partNameLen = (input.g()) << 1;
          namesInPkt.schema = input.a(partNameLen);
          sizeOfTablenames += 2 + partNameLen;

          partNameLen = (input.g()) << 1;
          namesInPkt.table = input.a(partNameLen);
          sizeOfTablenames += 2 + partNameLen;
        }
        else if (partsCount == 3)
        {
          int partNameLen = (input.g()) << 1;
          namesInPkt.catalog = input.a(partNameLen);
          sizeOfTablenames += 2 + partNameLen;

          partNameLen = (input.g()) << 1;
          namesInPkt.schema = input.a(partNameLen);
          sizeOfTablenames += 2 + partNameLen;

          partNameLen = (input.g()) << 1;
          namesInPkt.table = input.a(partNameLen);
          sizeOfTablenames += 2 + partNameLen;
        }

        //add the table name to the list
        tableNames.a(namesInPkt);

        length -= (sizeOfTablenames + 1);
      }
      else
      {
        // On this path each entry is one name; a dotted name becomes an empty entry so numbering
        // stays aligned.
        int nameLen = (input.g()) << 1; //in bytes
        if (nameLen > 0)
        {
          //qualified names are not kept
          String name = input.a(nameLen);
          if (name.indexOf('.') == -1)
          {
            namesInPkt.table = name;
          }
        }
        tableNames.a(namesInPkt);
        length -= (nameLen + 2);
      }
    }
  }

  final void readColInfo()
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    // COLINFO holds one entry per column in column order, so the loop reads exactly columns.length
    // entries.
    input.g(); //not used

    for (int i = 1; i <= columns.length; i++)
    {
      input.d(); //column number

      // The columns are handled through their ddaf base type to set the name fields.
      weblogic.jdbc.sqlserverbase.ddaf col = columns[i - 1];

      short tableNumber = input.d();

      // Table number 0, or a number beyond the known names, leaves the column's names unchanged;
      // otherwise the 1-based number picks the entry.
      if (tableNumber != 0 && tableNumber <= tableNames.size())
      {
        TableNameParts parts = (TableNameParts) tableNames.b(tableNumber - 1);
        col.a = parts.catalog;
        col.i = parts.schema;
        col.j = parts.table;
      }

      short status = input.d();

      // Status bit 0x10 sets t and 0x8 sets v; an absent bit does not clear an earlier value.
      if ( (status & 0x10) != 0)
      {
        col.t = true;
      }

      if ( (status & 0x8) != 0)
      {
        col.v = true;
      }

      // Bit 0x20 means a name follows; it is read and dropped so the next entry starts in place.
      if ( (status & 0x20) != 0)
      {
        //skip the name that follows
        input.a(input.d() << 1);
      }
    }

    // rowSet.b() is called once all entries have been applied.
    rowSet.b();
  }

  /**
   * Handles an ALTROW reaching dispatchToken. It is accepted only after readRow(ddfl) met that
   * ALTROW and set STATE_ERROR: the compute id is read, that row set selected, id and token pushed
   * back and STATE_READING set, so the next readRow(ddfl) returns the compute row. In any other
   * state error 7004 is raised with SQLState 08006.
   */
  final void readRow()
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    if (pendingState == STATE_ERROR)
    {
      int currentFetch = input.g();
      selectRowSet(Integer.valueOf(currentFetch));

      state = 2;
      finished = false;

      //push the ALTROW token back on input stream
      input.c(currentFetch);
      input.a((byte) -45);
      pendingState = STATE_READING;
      return;
    }
    String[] parameters = new String[] { tokenName((byte) -45) };
    throw connection.e.a(7004,
                         parameters,
                         "08006");
  }

  /**
   * Handles a ROW or NBCROW reaching dispatchToken: rows may follow again, the count restarts, the
   * token is pushed back for readRow(ddfl), and the pending state returns to idle.
   */
  final void resetState(byte token)
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    // A ROW or NBCROW always returns to the main row set, for example after compute rows.
    selectRowSet(defaultKey);
    finished = false;
    state = 2;
    rowCount = 0;
    //push the token back on the input stream
    input.a(token);
    pendingState = STATE_IDLE;
  }

  /**
   * A key with no entry sets both rowSet and columns to null.
   */
  private final void selectRowSet(Integer key)
  {
    rowSet =
            (ddag) rowSetsByKey.get(key);

    columns =
            (weblogic.jdbc.sqlserver.ddd[])
            columnsByKey.get(key);
  }

  /**
   * Reads values forward from nextColumn up to the 1-based index and returns that column: with
   * nextColumn 0 and index 3, columns 0, 1 and 2 are read and columns[2] returned. An index at or
   * below nextColumn reads nothing and returns the column as it stands.
   */
  public final weblogic.jdbc.sqlserver.ddd fetchColumn(int index,
                                                             int jdbcType)
          throws SQLException
  {
    weblogic.jdbc.sqlserver.ddd col = null;

    if (bitmapInUse)
    {
      /*
       * Null bitmap compression in use
       */
      while (index > nextColumn)
      {
        col = columns[nextColumn];
        // Column n's bit is bit (n & 7) of byte (n >> 3): column 9 is bit 1 of byte 1. A zero byte
        // means none of its eight columns is null.
        byte mask = nullBitmap[nextColumn >> 3];
        if (mask == 0 || !((mask & (1 << (nextColumn & 0x07))) != 0)) //not null
        {
          col.g.a(this);
        }
        else //column is null
        {
          // A null column is marked through f.i() and nothing is read from the stream for it.
          col.f.i();
        }
        ++nextColumn;
      }
    }
    else
    {
      while (index > nextColumn)
      {
        col = columns[nextColumn];
        col.g.a(this);
        ++nextColumn;
      }
    }

    if (col == null)
    {
      col = columns[index - 1];
    }

    return col;
  }

  /**
   * Consumes the unread columns of the current row through g.b(this) rather than g.a(this), since
   * the next token cannot be read until their data has passed. Columns marked null in the bitmap
   * are skipped without a call.
   */
  public final void fetchLobs()
     throws SQLException
  {
    int maxColumns = columns.length;
    if (bitmapInUse)
    {
      /*
       * Null bitmap compression in use
       */
      while (maxColumns > nextColumn)
      {
        int cur = nextColumn;
        byte mask = nullBitmap[cur >> 3];
        if (mask == 0 || !((mask & (1 << (cur & 0x07))) != 0)) //not null
        {
          columns[cur].g.b(this);
        }
        ++nextColumn;
      }
    }
    else
    {
      while (maxColumns > nextColumn)
      {
        columns[nextColumn].g.b(this);
        ++nextColumn;
      }
    }
  }

  /**
   * Fetches the next row in the current row set.
   */
  public boolean readRow(ddfl wlErrors) throws SQLException
  {
    // Moves to the next row of the current row set and returns true, or returns false when the set
    // ends; values are read later by fetchColumn.
    try
    {
      // Leftover columns of the previous row must be consumed before the next token can be read.
      if (rowCount > 0 && (nextColumn + 1 <= columns.length))
      {
        fetchLobs();
      }
      // A bitmap from an NBCROW must not carry over to the next row, so it is zeroed.
      if (bitmapInUse)
      {
        for (int i = 0; i < bitmapSize; i++)
        {
          nullBitmap[i] = 0;
        }
        bitmapInUse = false;
      }
      byte token = readToken();
      if (token == 0)
      {
        finished = true;
        return false;
      }
      else if (token == -47 || token == -46)
      {
        // Outside the idle state this row belongs to the main set and the compute set is over: the
        // token is left for dispatchToken, whose resetState selects the main set.
        if (pendingState != STATE_IDLE)
        {
          pendingState = STATE_SKIP;
          input.a(token);
          finished = true;
          rowCount = 0;
          return false;
        }

        nextColumn = 0;
        rowCount++;
        finished = false;
        // For an NBCROW the null bitmap is read now, before any column value.
        if (token == -46)
        {
          input.a(nullBitmap, 0, bitmapSize);
          bitmapInUse = true;
        }
        return true;
      }
      else if (token == -45)
      {
        // A compute row prepared by readRow(): its compute id is consumed and the row returned,
        // and STATE_SKIP makes a following ROW end the compute set.
        if (pendingState == STATE_READING)
        {
          pendingState = STATE_SKIP;
          input.g();
          nextColumn = 0;
          rowCount++;
          finished = false;
          return true;
        }
        // An ALTROW met first ends this row set; dispatchToken then passes it to readRow(), which
        // selects the compute set.
        pendingState = STATE_ERROR;
        input.a(token);
        finished = true;
        rowCount = 0;
        return false;
      }
      else
      {
        // Any other token ends the row set: it is pushed back and processed in mode 2, which
        // leaves mode at 2 until drainPending or another processTokens call changes it.
        pendingState = STATE_IDLE;
        input.a(token);
        processTokens(2, wlErrors);
        finished = true;
        return false;
      }
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      // A stream failure ends the rows and is thrown.
      finished = true;
      throw connection.e.a(tie);
    }
  }

  /**
   * Reads one token through the reader for its kind and returns whether processTokens should
   * continue. An unexpected token raises error 7003 with SQLState 08006.
   */
  protected boolean dispatchToken(byte token, ddfl wlErrors)
          throws SQLException
  {
    boolean retval = true;
    try
    {
      switch (token)
      {
        case -127:
        case -120:
          // Mode 2 pushes the metadata back so the loop stops before it; mode 1 reads it and lets
          // input.a(1, messageTokens) decide whether to go on; mode 4 reads it and goes on; modes
          // 3 and 5 read it and drain its rows at once.
          if (mode == 2)
          {
            input.a(token);
            retval = false;
          }
          else if (mode == 1)
          {
            readColMetadata(token);
            retval = input.a(1, messageTokens);
          }
          else if (mode == 4)
          {
            readColMetadata(token);
            retval = true;
          }
          else if (mode == 5 || mode == 3)
          {
            readColMetadata(token);
            drainPending(wlErrors);
            retval = true;
          }
          break;

        // These tokens are normally read by readColumnHeaders right after the metadata; here they
        // are only skipped, and only in mode 3.
        case -92:
        case -91:
        case -87:
          if (mode == 3)
          {
            int sublen = input.g();
            input.b(sublen);
            retval = true;
          }
          else
          {
            String[] parameters = new String[] { tokenName(token) };
            throw connection.e.a(7003, parameters, "08006");
          }
          break;

        case -86:
          readError();
          retval = true;
          break;

        case -85:
          retval = readInfo(wlErrors);
          break;

        case -84:
          // When connection.g() exceeds 2 only input.g() is called; otherwise a length is read and
          // that many bytes skipped.
          if (connection.g() > 2)
          {
            input.g();
          }
          else
          {
            int sublen = input.g();
            input.b(sublen);
          }
          retval = true;
          break;

        case -47:
        case -46:
          resetState(token);
          // Outside modes 3 and 5 the loop stops so the caller can read the rows; in those modes
          // the rows are drained at once.
          if (mode != 3 && mode != 5)
          {
            retval = false;
          }
          else
          {
            drainPending(wlErrors);
            retval = true;
          }
          break;

        case -45:
          readRow();
          if (mode != 3 && mode != 5)
          {
            retval = false;
          }
          else
          {
            drainPending(wlErrors);
            retval = true;
          }
          break;

        case -29:
          readEnvChange(wlErrors);
          break;

        case -3:
        case -2:
        case -1:
          retval = readDone(token);
          break;

        // The status is stored without stopping the loop.
        case 121:
          returnValue = input.h();
          returnValueSet = true;
          retval = true;
          break;

        default:
        {
          String[] parameters = new String[] { tokenName(token) };
          throw connection.e.a(7003, parameters, "08006");
        }
      }
      return retval;
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Main loop for low-level processing of a response stream from the server.
   * Tokens are dispatched until the dispatcher asks to stop or the end of the
   * response is reached. A pending server error is thrown on exit.
   */
  public void processTokens(int mode, ddfl wlErrors) throws SQLException
  {
    // Mode 2 continues a read already in progress from readRow(ddfl), so state, updateCount and
    // pendingError are kept; every other mode starts afresh.
    this.mode = mode;
    try
    {
      if (mode != 2)
      {
        state = 0;
        updateCount = -1;
        pendingError = null;
      }
      boolean keepReading = true;
      while (keepReading)
      {
        byte token = readToken();

        // A zero token ends the response: state becomes 1, or 3 when mode 5 already stored a count
        // or a drain started from mode 5 is running, and releaseCurrent frees the connection.
        if (token == 0)
        {
          if (mode != 5 || state != 3)
          {
            if (savedMode == 5)
            {
              state = 3;
            }
            else
            {
              state = 1;
            }
          }
          keepReading = false;
          releaseCurrent();
          continue;
        }
        keepReading = dispatchToken(token, wlErrors);
      }
    }
    finally
    {
      // The pending error is thrown from finally, so it takes the place of any other exception
      // leaving the loop.
      if (pendingError != null)
      {
        throw pendingError;
      }
    }
  }

  /*
   * Reads and discards the rows of the current result set that have not
   * been read yet.
   */
  public void drainPending(ddfl wlErrors) throws SQLException
  {
    // Only runs while rows may be pending and the row set has not ended. mode is saved because
    // readRow can run processTokens(2), which would leave mode at 2; finally restores it even when
    // a row read fails.
    if (state == 2 && !finished)
    {
      savedMode = mode;
      // A cancel flag left from earlier would make readToken throw during the drain, so it is
      // cleared.
      cancelPending = false;
      try
      {
        while (readRow(wlErrors))
        {
        }
      }
      finally
      {
        mode = savedMode;
        savedMode = 0;
      }
      // finished goes back to false although the last readRow set it.
      finished = false;
    }
  }

  private final String aggregateLabel(int operation, int column)
  {
    // With the m flag set, the bare lowercase operation name is used, such as "sum"; otherwise the
    // mixed-case name is combined with the column name, such as "Sum(price)" for operation 77.
    // Unknown operations give "Unknow Operation" as spelled in both methods.
    if (((SQLServerImplConnection) (connection.y.f)).m)
    {
      switch (operation)
      {
        case 48:
          return "stdev";
        case 49:
          return "stdevp";
        case 50:
          return "var";
        case 51:
          return "varp";
        case 75:
          return "cnt";
        case 77:
          return "sum";
        case 79:
          return "avg";
        case 81:
          return "min";
        case 82:
          return "max";
        default:
          return "Unknow Operation";
      }
    }

    String op = aggregateOpLabel(operation);

    // The column is looked up in the main row set through b(column), so the main metadata must
    // already be stored under defaultKey.
    String colName = ((ddag) rowSetsByKey.get(defaultKey)).b(column).d;

    return op + "(" + colName + ")";
  }

  private final String aggregateOpLabel(int operation)
  {
    switch (operation)
    {
      case 48:
        return "StDev";
      case 49:
        return "StDevP";
      case 50:
        return "Var";
      case 51:
        return "VarP";
      case 75:
        return "Count";
      case 77:
        return "Sum";
      case 79:
        return "Avg";
      case 81:
        return "Min";
      case 82:
        return "Max";
      default:
        return "Unknow Operation";
    }
  }

  /**
   * Hook that does nothing here; subclasses may override it.
   */
  public void onComplete(ddfl wlErrors)
          throws SQLException
  {
  }

  /**
   * Reads the tokens that follow the column metadata (ALTMETADATA, ORDER,
   * TABNAME and COLINFO). Stops at the first other token and pushes it back
   * onto the input stream.
   */
  private final void readColumnHeaders()
          throws weblogic.sqlserverutil.ddq, SQLException
  {
    // The list is cleared first, so table numbers in COLINFO refer to this result's TABNAME
    // entries.
    tableNames.a();

    while (true)
    {
      byte token = readToken();

      if (token == 0)
      {
        // The response ended inside the column headers, which raises ddq 1001 instead of
        // returning.
        throw new weblogic.sqlserverutil.ddq(1001, true);
      }
      // A nested readColMetadata adds the compute row set and selects the main one again.
      if (token == -120)
      {
        readColMetadata(token);
        continue;
      }
      if (token == -87)
      {
        skipToken();
        continue;
      }
      if (token == -92)
      {
        readTableNames();
        continue;
      }
      // The first token of any other kind ends the headers; a COLINFO falls through to
      // readColInfo.
      if (token != -91)
      {
        input.a(token);
        return;
      }
      readColInfo();
    }
  }

  protected abstract void handleResult(dda3 result)
          throws SQLException;

  public void dispatchResult(dda3 result, ddfl wlErrors)
   throws SQLException
   {
     // wlErrors is not passed on to handleResult.
     handleResult( result );
   }

  /*
   * access to a cache of byte arrays of lengths {1..16}
   */
  private final byte[] getScratch(int length)
  {
    // Lengths 1 to 16 each share one lazily created array, so a caller must be done with a buffer
    // before the same length is asked for again; any other length gets a new array on each call.
    byte[] buffer;
    switch (length)
    {
      case 1:
        if (byteBuffer1 == null)
        {
          byteBuffer1 = new byte[1];
        }
        buffer = byteBuffer1;
        break;
      case 2:
        if (byteBuffer2 == null)
        {
          byteBuffer2 = new byte[2];
        }
        buffer = byteBuffer2;
        break;
      case 3:
        if (byteBuffer3 == null)
        {
          byteBuffer3 = new byte[3];
        }
        buffer = byteBuffer3;
        break;
      case 4:
        if (byteBuffer4 == null)
        {
          byteBuffer4 = new byte[4];
        }
        buffer = byteBuffer4;
        break;
      case 5:
        if (byteBuffer5 == null)
        {
          byteBuffer5 = new byte[5];
        }
        buffer = byteBuffer5;
        break;
      case 6:
        if (byteBuffer6 == null)
        {
          byteBuffer6 = new byte[6];
        }
        buffer = byteBuffer6;
        break;
      case 7:
        if (byteBuffer7 == null)
        {
          byteBuffer7 = new byte[7];
        }
        buffer = byteBuffer7;
        break;
      case 8:
        if (byteBuffer8 == null)
        {
          byteBuffer8 = new byte[8];
        }
        buffer = byteBuffer8;
        break;
      case 9:
        if (byteBuffer9 == null)
        {
          byteBuffer9 = new byte[9];
        }
        buffer = byteBuffer9;
        break;
      case 10:
        if (byteBuffer10 == null)
        {
          byteBuffer10 = new byte[10];
        }
        buffer = byteBuffer10;
        break;
      case 11:
        if (byteBuffer11 == null)
        {
          byteBuffer11 = new byte[11];
        }
        buffer = byteBuffer11;
        break;
      case 12:
        if (byteBuffer12 == null)
        {
          byteBuffer12 = new byte[12];
        }
        buffer = byteBuffer12;
        break;
      case 13:
        if (byteBuffer13 == null)
        {
          byteBuffer13 = new byte[13];
        }
        buffer = byteBuffer13;
        break;
      case 14:
        if (byteBuffer14 == null)
        {
          byteBuffer14 = new byte[14];
        }
        buffer = byteBuffer14;
        break;
      case 15:
        if (byteBuffer15 == null)
        {
          byteBuffer15 = new byte[15];
        }
        buffer = byteBuffer15;
        break;
      case 16:
        if (byteBuffer16 == null)
        {
          byteBuffer16 = new byte[16];
        }
        buffer = byteBuffer16;
        break;
      default:
        buffer = new byte[length];
    }
    return buffer;
  }

  /**
   * Formats the little-endian magnitude of a decimal value as a String.
   *
   * @param raw the magnitude bytes
   * @param size number of bytes in raw
   * @param sign 0 for a negative value
   * @param scale number of digits after the decimal point
   */
  public String formatDecimal(byte[] raw,
                                int size,
                                int sign,
                                int scale)
  {
    // Turns a little-endian magnitude into decimal text by repeated division by 100, writing two
    // characters per pass from the right end of charBuffer and inserting the point once scale
    // digits have been written.
    int special_digit = 100;
    // With 24 bits per int, a remainder below 100 shifted left by 24 plus a 24-bit entry stays
    // below 2^31: (99 << 24) + 0xFFFFFF is 1677721599.
    int floor_bits = 24; // bits held by each digitBuffer entry
    int indx = size - 1;
    int charindx = 41;
    int intindx = 0;
    int accum = 0;
    int digitsWritten = 0;

    // High zero bytes are dropped, stopping at byte 0 so a zero value keeps one byte.
    while (indx != 0 && raw[indx] == 0)
    {
      indx--;
      size--;
    }

    indx = 0;

    if (charBuffer == null)
    {
      charBuffer = new char[42];
    }

    if (digitBuffer == null)
    {
      digitBuffer = new int[6];
    }

    // Three bytes go into each int, lowest first: 7 bytes fill two ints and leave one byte for a
    // third.
    while (size > 2)
    {
      digitBuffer[intindx] = (raw[indx++] & 0xff);
      digitBuffer[intindx] |= (raw[indx++] & 0xff) << 8;
      digitBuffer[intindx] |= (raw[indx++] & 0xff) << 16;
      intindx++;
      size -= 3;
    }

    if (size == 2)
    {
      digitBuffer[intindx] = (raw[indx++] & 0xff);
      digitBuffer[intindx] |= (raw[indx] & 0xff) << 8;
    }
    else if (size == 1)
    {
      digitBuffer[intindx] = (raw[indx] & 0xff);
    }
    else
    {
      // When the bytes divide evenly into threes, intindx already points past the last int, so it
      // steps back.
      intindx--;
    }

    //divide by 100 repeatedly, emitting two digits per pass
    do
    {
      int tmp = 0;
      // Long division from the most significant int: each step divides the carried remainder times
      // 2^24 plus the int by 100 and carries the new remainder down.
      for (indx = intindx; indx >= 0; indx--)
      {
        accum = (tmp << floor_bits) + digitBuffer[indx];
        tmp = accum / special_digit;
        digitBuffer[indx] = tmp;
        tmp = accum - tmp * special_digit;
      }

      // When the top int reaches 0 it is dropped, and the loop ends once none is left.
      if (digitBuffer[intindx] == 0)
      {
        intindx--;
      }

      digitsWritten++;
      // The remainder picks one character from ddav.p and one from ddav.o; the point goes in as
      // soon as the written count equals scale, which can fall between the two.
      charBuffer[charindx--] = ddav.p[tmp];
      if (digitsWritten == scale)
      {
        charBuffer[charindx--] = '.';
      }
      digitsWritten++;
      charBuffer[charindx--] = ddav.o[tmp];
      if (digitsWritten == scale)
      {
        charBuffer[charindx--] = '.';
      }
    }
    while (intindx >= 0);

    // finish up with zeros if needed

    if (scale > digitsWritten)
    {
      // Fewer digits than scale: zeros fill up to scale and "0." goes in front, so the value 12
      // with scale 4 becomes "0.0012".
      while (scale > digitsWritten)
      {
        digitsWritten++;
        charBuffer[charindx--] = '0';
      }
      charBuffer[charindx--] = '.';
      charBuffer[charindx--] = '0';
    }
    else if (scale == digitsWritten)
    {
      // Exactly scale digits get a leading "0" before the point.
      charBuffer[charindx--] = '0';
    }
    else if ( (charBuffer[charindx + 1] == '0') &&
              (charBuffer[charindx + 2] != '.'))
    {
      // Two characters per pass leave a leading zero when the digit count is odd; it is dropped
      // unless the point follows it, so 12345 with scale 2 is written as "0123.45" and returned as
      // "123.45".
      charindx++;
    }

    // sign 0 means negative, matching what readColumnValue passes.
    if (sign == 0)
    {
      charBuffer[charindx--] = '-';
    }

    // The String runs from the first written character through index 41.
    return new String(charBuffer, charindx + 1,
                      41 - charindx
      );
  }

  /**
   *read the next token byte from the input stream.
   */
  public final byte readToken() throws SQLException
  {
    // Every token read first calls a(false) on a pending cancel request; a set cancelPending then
    // raises error 6078 with SQLState HY008 once, since the flag is cleared before the throw.
    dda3 cancelRequest = connection.a();
    if (cancelRequest != null)
    {
      cancelRequest.a(false);
    }
    if (cancelPending)
    {
      cancelPending = false;
      throw connection.e.a(6078, "HY008");
    }
    try
    {
      // Kept in lastToken so flushTokens and acquireConnection can tell whether a row was left
      // half read.
      lastToken = input.b();
      return lastToken;
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  public void finish(ddfl wlErrors) throws SQLException
  {
    // Drains rows and runs processTokens(1) until the response has ended (state 1); an error from
    // either leaves the loop through the exception.
    while (state != 1)
    {
      drainPending(wlErrors);
      processTokens(1, wlErrors);
    }
  }

  public void finishIfActive(ddfl wlErrors) throws SQLException
  {
    // Only a reader with rows pending or a stored update count is finished; at state 0 or 1
    // nothing is read.
    if (state == 2 || state == 3)
    {
      while (state != 1)
      {
        drainPending(wlErrors);
        processTokens(1, wlErrors);
      }
    }
  }

  public final void readLobValue(int valueType, Object holder, byte tdsType, ddan unicodeDecoder, boolean isDDfOracle)
          throws SQLException
  {
    try
    {
      // A length of -1 from input.l() means null; otherwise text arrives as one block read through
      // a decoder, and binary, or xml when y is -4, as chunks each led by a length until a zero
      // length.
      long len = input.l();
      if (len == -1L)
      {
        // Null codes: 2 for varbinary, 10 for varchar and nvarchar, and for xml 10 when y is -1 or
        // 2009, else 2.
        switch (tdsType)
        {
          case -91:
            if (isDDfOracle)
            {
              ( (dddx) holder).a(2);
              break;
            }
            ( (ddav) holder).a(2);
            break;
          case -89:
          case -25:
            if (isDDfOracle)
            {
              ( (dddx) holder).a(10);
              break;
            }
            ( (ddav) holder).a(10);
            break;
          case -15:
          {
            short xmlType = ((SQLServerImplConnection) (connection.y.f)).y;
            if (xmlType != -1 && xmlType != 2009)
            {
              if (isDDfOracle)
              {
                ( (dddx) holder).a(2);
                break;
              }
              ( (ddav) holder).a(2);
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).a(10);
              break;
            }
            ( (ddav) holder).a(10);
            break;
          }
          default:
            break;
        }
      }
      else
      {
        int bufferSize;
        // The buffer size comes from connection.s when it is positive, else 2048.
        if (connection.s > 0)
        {
          bufferSize = connection.s;
        }
        else
        {
          bufferSize = 2048;
        }

        long[] lobOffset = new long[1];
        weblogic.sqlserverutil.ddz outstr = null;

        if (tdsType != -91 && (tdsType != -15 || ((SQLServerImplConnection) (connection.y.f)).y != -4))
        {
          ddan decoder = null;
          switch (tdsType)
          {
            // varchar decodes with the column's decoder and sets input.c to the connection's k;
            // nvarchar and text-mode xml use input.c as it is.
            case -89:
              decoder = unicodeDecoder;
              input.c = connection.k;
              break;
            case -25:
            case -15:
              decoder = input.c;
              break;
            default:
              break;
          }
          // The whole value is read as one block, its length cast to int.
          outstr = readStream(bufferSize, input, (int) len, decoder, true, lobOffset, true, outstr, connection.e);
        }
        else
        {
          //binary data arrives as a chain of chunks
          boolean firstChunk = true;
          int readLength = input.h();
          // An empty first chunk still goes through readStream so that outstr exists for the
          // holder; chunks of 8000, 8000, 1200 and then 0 give three calls, only the first with
          // firstChunk true, and offsets reaching 17200.
          if (readLength == 0)
          {
            outstr = readStream(bufferSize, input, readLength, null, firstChunk, lobOffset, false, outstr, connection.e);
          }
          for (; readLength != 0; readLength = input.h())
          {
            outstr = readStream(bufferSize, input, readLength, null, firstChunk, lobOffset, false, outstr, connection.e);
            firstChunk = false;
          }
        }

        // The collected stream is handed over through outstr.a(): binary and binary-mode xml
        // through one holder method, text through another.
        switch (tdsType)
        {
          case -91:
            if (isDDfOracle)
            {
              ( (dddx) holder).a(outstr.a());
              break;
            }
            ( (ddav) holder).b(outstr.a());
            break;
          case -89:
          case -25:
            if (isDDfOracle)
            {
              ( (dddx) holder).b(outstr.a());
              break;
            }
            ( (ddav) holder).c(outstr.a());
            break;
          case -15:
          {
            short xmlType = ((SQLServerImplConnection) (connection.y.f)).y;
            if (xmlType != -1 && xmlType != 2009)
            {
              if (isDDfOracle)
              {
                ( (dddx) holder).a(outstr.a());
                break;
              }
              ( (ddav) holder).b(outstr.a());
              break;
            }
            if (isDDfOracle)
            {
              ( (dddx) holder).b(outstr.a());
              break;
            }
            ( (ddav) holder).c(outstr.a());
            break;
          }
          default:
            break;
        }
      }
    }
    catch (weblogic.sqlserverutil.ddq tie)
    {
      throw connection.e.a(tie);
    }
  }

  /**
   * Copies blockLen bytes from input into out, creating out when null, and adds the amounts out.a
   * reports to lobOffset[0]. Without a decoder the bytes are copied as they are; with one they are
   * decoded through an InputStream first. Any exception, a failed write included, is turned into
   * an SQLException by logger.a.
   */
  public weblogic.sqlserverutil.ddz
          readStream(int bufferSize,
                     weblogic.jdbc.sqlserver.dda input,
                     int blockLen,
                     ddan unicodeDecoder,
                     boolean firstTimeLimit,
                     long[] lobOffset,
                     boolean allowSkip,
                     weblogic.sqlserverutil.ddz out,
                     ddcv logger) throws SQLException
  {
    try
    {
      if (out == null)
      {
        out = new weblogic.sqlserverutil.ddz(bufferSize);
      }
      else if (firstTimeLimit && !out.n)
      {
        out.a(2);
      }

      // The offset starts at 0 only for a first block, so later chunks of the same value are
      // written after the earlier ones.
      if (firstTimeLimit)
      {
        //Lob offset
        lobOffset[0] = 0L;
      }

      if (unicodeDecoder == null)
      {
        byte[] buffer = connection.i(16384);
        int bytesRead;
        for (; blockLen > 0; blockLen -= bytesRead)
        {
          // At most 16384 bytes per pass: 40000 bytes go as 16384, 16384 and 7232.
          bytesRead = input.a(buffer, 0, Math.min(16384, blockLen));
          lobOffset[0] += out.a(lobOffset[0], buffer, 0, bytesRead);
        }
      }
      else
      {
        boolean skipping = false;
        weblogic.sqlserverutil.ddq failure = null;
        int bytesRead = 0;
        byte[] buffer = connection.i(8192);
        // The decoded stream is read 8192 bytes at a time until it returns -1.
        InputStream inStream = unicodeDecoder.a(input.b(blockLen, allowSkip), blockLen);
        while (bytesRead != -1)
        {
          bytesRead = inStream.read(buffer, 0, 8192);
          try
          {
            if (bytesRead != -1 && !skipping)
            {
              lobOffset[0] += out.a(lobOffset[0], buffer, 0, bytesRead);
            }
          }
          catch (weblogic.sqlserverutil.ddq writeFailure)
          {
            //skip the rest of the data and report the failure afterwards
            inStream.skip(blockLen);
            // After a failed write the stream is skipped and the loop still runs until -1, so the
            // failure is thrown only after the whole value has been read.
            failure = writeFailure;
            skipping = true;
          }
        }
        if (failure != null)
        {
          throw failure;
        }
      }
      return out;
    }
    catch (Exception e)
    {
      throw logger.a(e);
    }
  }

  /**
   * One TABNAME entry; parts that were not sent stay "", and readColInfo copies all three into the
   * column as they are.
   */
  class TableNameParts
  {
    String catalog = "";
    String schema = "";
    String table = "";
  }
}
