package weblogic.jdbc.vendor.oracle;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Stand-in for the application server's Oracle BLOB interface: a JDBC Blob whose content is
 * written through a stream.
 */
public interface OracleThinBlob extends Blob {

	OutputStream getBinaryOutputStream() throws SQLException;
}
