package weblogic.jdbc.sqlserver.tds;

/**
 * The type of TdsResultReader.protocol; none of it is used.
 */
public class ddp
{
}
