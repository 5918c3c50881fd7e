package com.teltatec.clientservices.product.pcv.sql;

import com.teltatec.access.DataSourceAccessor;
import com.teltatec.clientservices.product.pcv.sql.utils.SecurityFormatter;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.password.ChangeablePasswordCredential;
import com.teltatec.sdk.password.PasswordChangeResult;
import com.teltatec.sdk.password.PasswordCredentialValidator;
import com.teltatec.sdk.password.PasswordCredentialValidatorAuthnException;
import com.teltatec.sdk.password.PasswordValidationException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.util.log.AttributeMap;

public class SQLPasswordCredentialValidator implements PasswordCredentialValidator, ChangeablePasswordCredential {

	// initialize the Logger.
	private final Log logger = LogFactory.getLog(getClass());

	// config
	private SQLPasswordCredentialValidatorConfiguration config = new SQLPasswordCredentialValidatorConfiguration();

	private boolean isStoredProcedureStatementProcessingType() {

		boolean isStoredProcedureStatementProcessingType = false;

		isStoredProcedureStatementProcessingType =
			StringUtils.isNotBlank(config.statementProcessingType)
			&& config.statementProcessingType.equalsIgnoreCase(SQLPasswordCredentialValidatorConfiguration.validStatementProcessingTypes[1]);

		return isStoredProcedureStatementProcessingType;
	}

	private boolean hasHashAlgorithm() {

		boolean hasHashAlgorithm = false;

		hasHashAlgorithm =
			StringUtils.isNotBlank(config.hashAlgorithm)
			&& !config.hashAlgorithm.equalsIgnoreCase(SQLPasswordCredentialValidatorConfiguration.validHashAlgorithms[0]);

		return hasHashAlgorithm;
	}

    private boolean isDoubleHashAlgorithmMethod() {

    	boolean hasHashAlgorithmMethod = false;

    	hasHashAlgorithmMethod =
        	StringUtils.isNotBlank(config.hashAlgorithmMethod)
			&& config.hashAlgorithmMethod.equalsIgnoreCase(SQLPasswordCredentialValidatorConfiguration.validHashAlgorithmMethodOptions[2]);

    	return hasHashAlgorithmMethod;
    }

    private String securePassword(String username, String password)
    	throws PasswordValidationException, PasswordCredentialValidatorAuthnException {

    	String securedPwd = "";

    	if (isStoredProcedureStatementProcessingType() || !hasHashAlgorithm()) {

    		logger.debug("securePassword() :: hash algorithm is not in use :: " + config.hashAlgorithm);

    		try {

    			byte[] passwordBytes = password.getBytes(config.inputCharset);
    			securedPwd = new String(passwordBytes, config.outputCharset);

    		} catch (UnsupportedEncodingException uee) {

    			logger.error("securePassword() :: UnsupportedEncodingException", uee);
    			throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

    		} catch (Exception e) {

    			logger.error("securePassword() :: Exception", e);
    			throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");
    		}

    	} else {

    		logger.debug("securePassword() :: hash algorithm is in use :: " + config.hashAlgorithm);

    		ResultSet results = null;
			PreparedStatement stmt = null;
			Connection conn = null;
			try {
				DataSourceAccessor dataSourceAccessor = new DataSourceAccessor();
				conn = dataSourceAccessor.getConnection(config.databaseDatasource);

				String salt = null;
				if (StringUtils.isNotBlank(config.saltQuery)) {

					// instantiate the PreparedStatement
					stmt = conn.prepareStatement(config.saltQuery);
					stmt.setString(1, username);
					results = stmt.executeQuery();
					if (results.next()) {
						salt = results.getString(1);
						logger.debug("securePassword() :: salt string found for user :: " + username);
					} else {

						// in hash flow, if there's no salt for the user, we consider the username invalid
						logger.debug("securePassword() :: salt string not found for user :: " + username);
						throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");
					}
				} else {
					logger.debug("securePassword() :: salt query is not executed because Salt Query is null in the SQL PCV config");
				}

				byte[] passwordBytes = password.getBytes(config.inputCharset);

				byte[] hashBytes = null;
				MessageDigest messageDigest = MessageDigest.getInstance(config.hashAlgorithm);
				if (isDoubleHashAlgorithmMethod() && StringUtils.isNotBlank(salt)) {

					messageDigest.update(passwordBytes);

					byte[] passwordHash = messageDigest.digest();
					byte[] saltBytes = salt.getBytes(config.inputCharset);

					messageDigest.update(saltBytes);
					messageDigest.update(passwordHash);

				} else {

					messageDigest.reset();
					messageDigest = MessageDigest.getInstance(config.hashAlgorithm);

					if (StringUtils.isNotBlank(salt)) {
						byte[] saltBytes = SecurityFormatter.decodeToBytes(config.binaryEncoding, config.outputCharset, salt);
						messageDigest.update(saltBytes);
					}
					messageDigest.update(passwordBytes);
				}

				hashBytes = messageDigest.digest();
				securedPwd = SecurityFormatter.encodeFromBytes(config.binaryEncoding, config.outputCharset, hashBytes);

    		} catch (PasswordCredentialValidatorAuthnException ae) {

    			throw ae;

    		} catch (SQLException se) {

    			logger.error("securePassword() :: SQLException", se);
    			throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

    		} catch (Exception e) {

    			logger.error("securePassword() :: Exception", e);
    			throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

    		} finally {

    			// Shutdown resultset, statement & connection
    			DbUtils.closeQuietly(results);
    			DbUtils.closeQuietly(stmt);
    			DbUtils.closeQuietly(conn);
    		}
    	}

    	return securedPwd;
    }

	private AttributeMap processByPreparedStatement(String username, String password) throws PasswordCredentialValidatorAuthnException {

		AttributeMap attrs = null;

		ResultSet results = null;
		ResultSet baResults = null;
		PreparedStatement stmt = null;
		PreparedStatement baStmt = null;
		PreparedStatement resetStmt = null;
		PreparedStatement updateBAStmt = null;
		Connection conn = null;

		// re-decode the username's bytes as UTF-8
		if (username != null) {
			username = new String(username.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		}
		logger.debug("processByPreparedStatement() :: username: " + username);

		try {
			// if either the user provided username or password is null or empty, fail auth right away
			if (StringUtils.isNotBlank(username) &&
				StringUtils.isNotBlank(password)) {

				// Get connection to database
		        DataSourceAccessor dataSourceAccessor = new DataSourceAccessor();
		        conn = dataSourceAccessor.getConnection(config.databaseDatasource);
		        conn.setAutoCommit(false);

		        // look up number of bad attempts for the user
		        int numBadAttempts = 0;
				if (StringUtils.isNotBlank(config.badAttemptsQuery)) {

			        // instantiate the Statement
					baStmt = conn.prepareStatement(config.badAttemptsQuery);
					baStmt.setString(1, username);

					// execute the query
					baResults = baStmt.executeQuery();

					logger.debug("processByPreparedStatement() :: number of attempts allowed :: " + config.numberOfAttemptsAllowed);
					if (baResults.next()) {

						numBadAttempts = baResults.getInt(1);
						logger.debug("processByPreparedStatement() :: " + numBadAttempts + " bad attempts for user :: " + username);

					} else {

						logger.debug("processByPreparedStatement() :: number of bad attempts not found for user :: " + username);
					}
				} else {

					logger.debug("processByPreparedStatement() :: bad attempts query cannot be executed because Bad Attempts Query is null in the SQL PCV config");
				}

				// if user is not allowed to login because the account is locked, let them know exactly that
				if (numBadAttempts >= config.numberOfAttemptsAllowed) {

					logger.error("processByPreparedStatement() :: account is locked after too many bad attempts");

					// make sure the context the plugin gets called in knows that auth did not succeed
					throw new PasswordCredentialValidatorAuthnException(false, "Your account has been locked from too many invalid attempts.");
				}

				logger.debug("processByPreparedStatement() :: about to secure password");
				String dbPasswordString = securePassword(username, password);

		        // instantiate the Statement
				stmt = conn.prepareStatement(config.userQuery);
				stmt.setString(1, username);
				stmt.setString(2, dbPasswordString);

				// execute the query
				results =stmt.executeQuery();

				// if user is not found, is inactive or invalid pwd, handle it accordingly
				if (!results.next()) {

					logger.debug("processByPreparedStatement() :: user failed auth with invalid pwd");

					// update number of bad login attempts
					if (StringUtils.isNotBlank(config.updateBadAttemptsStatement)) {

						// PreparedStatement to update number of bad attempts for this user
						updateBAStmt = conn.prepareStatement(config.updateBadAttemptsStatement);
						updateBAStmt.setString(1, username);

						// execute the udpate
						logger.debug("processByPreparedStatement() :: updating bad attempts");
						int rowsAffected = updateBAStmt.executeUpdate();
						logger.debug("processByPreparedStatement() :: row(s) to be updated :: " + rowsAffected);

						// commit or rollback based on rows affected
						if (rowsAffected == 1) {

							conn.commit();
							logger.debug("processByPreparedStatement() :: row updated");

						} else if (rowsAffected == 0) {

							conn.rollback();
							logger.error("processByPreparedStatement() :: row not updated, rolling back");

						} else {

							conn.rollback();
							logger.error("processByPreparedStatement() :: too many rows impacted, rolling back");
						}

					} else {

						logger.debug("processByPreparedStatement() :: not updating bad attempts because Update Bad Login Attempts Statement is null in the SQL PCV config");
					}

					// make sure the context the plugin gets called in knows that authentication did not succeed!
					throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");
				}

				logger.debug("processByPreparedStatement() :: user authenticated :: " + username);

				// reset bad login attempts
				if (StringUtils.isNotBlank(config.resetBadAttemptsStatement)) {

					// PreparedStatement to reset the bad attempts for this user
					resetStmt = conn.prepareStatement(config.resetBadAttemptsStatement);
					resetStmt.setString(1, username);

					// execute the udpate
					logger.debug("processByPreparedStatement() :: resetting bad attempts");
					int rowsAffected = resetStmt.executeUpdate();
					logger.debug("processByPreparedStatement() :: row(s) to be updated :: " + rowsAffected);

					// commit or rollback based on rows affected
					if (rowsAffected == 1) {

						conn.commit();
						logger.debug("processByPreparedStatement() :: row updated");

					} else if (rowsAffected == 0) {

						conn.rollback();
						logger.error("processByPreparedStatement() :: row not updated, rolling back");

					} else {

						conn.rollback();
						logger.error("processByPreparedStatement() :: too many rows impacted, rolling back");
					}

				} else {

					logger.debug("processByPreparedStatement() :: not resetting bad attempts because Reset Bad Login Attempts Statement is null in the SQL PCV config");
				}

				// to tell Ping that auth succeeded and it's a success, return someing other than null
				attrs = new AttributeMap();
				attrs.put("username", username);
			}

		} catch (PasswordCredentialValidatorAuthnException ex) {

			logger.error("processByPreparedStatement() :: PasswordCredentialValidatorAuthnException", ex);

			// rethrow so the caller sees the authentication failure
			throw ex;

		} catch (Exception ex) {

			logger.error("processByPreparedStatement() :: Exception", ex);

		} finally {

			// Shutdown resultset & statement & connection
			DbUtils.closeQuietly(results);
			DbUtils.closeQuietly(baResults);
			DbUtils.closeQuietly(stmt);
			DbUtils.closeQuietly(baStmt);
			DbUtils.closeQuietly(resetStmt);
			DbUtils.closeQuietly(updateBAStmt);
			DbUtils.closeQuietly(conn);
		}

		logger.debug("processByPreparedStatement() :: END");

		// if authentication failed, we should get null back from here and it will be treated as a failed auth
		return attrs;
	}

	private AttributeMap processByCallableStatement(String username, String password) throws PasswordCredentialValidatorAuthnException {

		AttributeMap attrs = null;

		ResultSet results = null;
		ResultSet baResults = null;
		CallableStatement stmt = null;
		CallableStatement baStmt = null;
		CallableStatement resetStmt = null;
		CallableStatement updateBAStmt = null;
		Connection conn = null;

		logger.debug("processByCallableStatement() :: username: " + username);

		try {
			// if either the user provided username or password is null or empty, fail auth right away
			if (StringUtils.isNotBlank(username) &&
				StringUtils.isNotBlank(password)) {

				// Get connection to database
				DataSourceAccessor dataSourceAccessor = new DataSourceAccessor();
				conn = dataSourceAccessor.getConnection(config.databaseDatasource);
				conn.setAutoCommit(false);

				// look up number of bad attempts for the user
				int numBadAttempts = 0;
				if (StringUtils.isNotBlank(config.badAttemptsQuery)) {

					// instantiate the Callable Statement for the Bad Attempts
					baStmt = conn.prepareCall(config.badAttemptsQuery);

					baStmt.setString(1, username);

					// execute the query
					baResults = baStmt.executeQuery();

					logger.debug("processByCallableStatement() :: number of attempts allowed :: " + config.numberOfAttemptsAllowed);
					if(baResults.next()) {

						numBadAttempts = baResults.getInt(1);
						logger.debug("processByCallableStatement() :: " + numBadAttempts + " bad attempts for user :: " + username);

					} else {

						logger.debug("processByCallableStatement() :: number of bad attempts not found for user :: " + username);
					}

				} else {

					logger.debug("processByCallableStatement() :: bad attempts query cannot be executed because Bad Attempts Query is null in the SQL PCV config");
				}

				// if user is not allowed to login because the account is locked, let them know exactly that
				if (numBadAttempts >= config.numberOfAttemptsAllowed) {

					logger.error("processByCallableStatement() :: account is locked after too many bad attempts");

					// make sure the context the plugin gets called in knows that auth did not succeed
					throw new PasswordCredentialValidatorAuthnException(false, "Your account has been locked from too many invalid attempts.");
				}

				logger.debug("processByCallableStatement() :: about to secure password");
				String dbPasswordString = securePassword(username, password);

				// instantiate the Callable Statement
				stmt = conn.prepareCall(config.userQuery);

				stmt.setString(1, username); // query: username and password
				stmt.setString(2, dbPasswordString);

				// execute the query
				results = stmt.executeQuery();

				// if user is not found, is inactive or invalid pwd, handle it accordingly
				if (!results.next()) {

					logger.debug("processByCallableStatement() :: user failed auth with invalid pwd");

					// update number of bad login attempts
					if (StringUtils.isNotBlank(config.updateBadAttemptsStatement)) {

						// CallableStatement to update number of bad attempts for this user
						updateBAStmt = conn.prepareCall(config.updateBadAttemptsStatement);

						updateBAStmt.setString(1, username); // username

						// execute the udpate
						logger.debug("processByCallableStatement() :: updating bad attempts");
						int rowsAffected = updateBAStmt.executeUpdate();
						if (rowsAffected < 0) {

							conn.commit();
							logger.debug("processByCallableStatement() :: row updated");

						} else {

							conn.rollback();
							logger.error("processByCallableStatement() :: row not updated, rolling back");
						}

					} else {

						logger.debug("processByCallableStatement() :: not updating bad attempts because Update Bad Login Attempts Statement is null in the SQL PCV config");
					}

					// make sure the context the plugin gets called in knows that authentication did not succeed!
					throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");
				}

				logger.debug("processByCallableStatement() :: user authenticated :: " + username);

				// reset bad login attempts
				if (StringUtils.isNotBlank(config.resetBadAttemptsStatement)) {

					// CallableStatement to reset the bad attempts for this user
					resetStmt = conn.prepareCall(config.resetBadAttemptsStatement);

					resetStmt.setString(1, username); // username

					// execute the update
					logger.debug("processByCallableStatement() :: resetting bad attempts");
					int rowsAffected = resetStmt.executeUpdate();
					if (rowsAffected < 0) {

						conn.commit();
						logger.debug("processByCallableStatement() :: row updated");

					} else {

						conn.rollback();
						logger.error("processByCallableStatement() :: row not updated, rolling back");
					}

				} else {

					logger.debug("processByCallableStatement() :: not resetting bad attempts because Reset Bad Login Attempts Statement is null in the SQL PCV config");
				}

				// to tell Ping that auth succeeded and it's a success, return someing other than null
				attrs = new AttributeMap();
				attrs.put("username", username);
			}

		} catch (PasswordCredentialValidatorAuthnException ex) {

			logger.error("processByCallableStatement() :: PasswordCredentialValidatorAuthnException", ex);

			// rethrow so the caller sees the authentication failure
			throw ex;

		} catch (Exception ex) {

			logger.error("processByCallableStatement() :: Exception", ex);

		} finally {

			// Shutdown resultset & Statement & connection
			DbUtils.closeQuietly(results);
			DbUtils.closeQuietly(baResults);
			DbUtils.closeQuietly(stmt);
			DbUtils.closeQuietly(baStmt);
			DbUtils.closeQuietly(resetStmt);
			DbUtils.closeQuietly(updateBAStmt);
			DbUtils.closeQuietly(conn);
		}

		logger.debug("processByCallableStatement() :: END");

		// if authentication failed, we should get null back from here and it will be treated as a failed auth
		return attrs;
	}

	public AttributeMap processPasswordCredential(String username, String password)
			throws PasswordValidationException {

		logger.debug("processPasswordCredential() :: BEGIN");

		AttributeMap attrs = null;

		if (isStoredProcedureStatementProcessingType()) {

			attrs = processByCallableStatement(username, password);

		} else {

			attrs = processByPreparedStatement(username, password);
		}

		logger.debug("processPasswordCredential() :: END");

		// if authentication failed, we should get null back from here and it will be treated as a failed auth
		return attrs;
	}

	/**
	 *	return whether this PCV can change user password
	 */
	public boolean isPasswordChangeable() {

		return StringUtils.isNotBlank(config.updateStatement);
	}

	/**
	 * Attempts to change the user's password from oldPassword to newPassword.
	 *
	 * @param username
	 *            The username for the user.
	 * @param oldPassword
	 *            The user's old password.
	 * @param newPassword
	 *            The user's new password.
	 * @param inParameters
	 *            Optional information passed from the environment to the PCV.
	 * @return a new PasswordChangeResult when the update succeeded.
	 */
	public PasswordChangeResult changePassword(String username, String oldPassword, String newPassword, Map<String, Object> inParameters)
			throws PasswordValidationException {

		logger.debug("changePassword() :: BEGIN");

		if (StringUtils.isNotBlank(config.updateStatement)) {

			if (isStoredProcedureStatementProcessingType()) {

				CallableStatement stmt = null;
				Connection conn = null;

				try {
					// Get connection to database
					DataSourceAccessor dataSourceAccessor = new DataSourceAccessor();
					conn = dataSourceAccessor.getConnection(config.databaseDatasource);
					conn.setAutoCommit(false);

					String dbOldPasswordString = securePassword(username, oldPassword);
					String dbNewPasswordString = securePassword(username, newPassword);

					// instantiate the CallableStatement
					stmt = conn.prepareCall(config.updateStatement);

					stmt.setString(1, dbNewPasswordString); // first param of the update statement is new password
					stmt.setString(2, username); // second param of the update statement is username and it's a where condition
					stmt.setString(3, dbOldPasswordString); // third param of the update statement is current password and it's a where condition

					// execute the udpate
					int rowsAffected = stmt.executeUpdate();
					if (rowsAffected < 0) {

						conn.commit();
						logger.error("changePassword() :: row updated");

					} else {

						conn.rollback();
						logger.error("changePassword() :: invalid username and/or password, rolling back");
					}


				} catch (PasswordCredentialValidatorAuthnException ae) {

					throw ae;

				} catch (SQLException se) {

					logger.error("changePassword() :: SQLException", se);
					throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

				} catch (Exception e) {

					logger.error("changePassword() :: Exception", e);
					throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

				} finally {

					// Shutdown statement & connection
					DbUtils.closeQuietly(stmt);
					DbUtils.closeQuietly(conn);
				}

			} else {

				PreparedStatement stmt = null;
				Connection conn = null;
				try {
					// Get connection to database
					DataSourceAccessor dataSourceAccessor = new DataSourceAccessor();
					conn = dataSourceAccessor.getConnection(config.databaseDatasource);
					conn.setAutoCommit(false);

					String dbOldPasswordString = securePassword(username, oldPassword);
					String dbNewPasswordString = securePassword(username, newPassword);

					// instantiate the PreparedStatement
					stmt = conn.prepareStatement(config.updateStatement);
					stmt.setString(1, dbNewPasswordString); // first param of the update statement is new password
					stmt.setString(2, username); // second param of the update statement is username and it's a where condition
					stmt.setString(3, dbOldPasswordString); // third param of the update statement is current password and it's a where condition

					// execute the udpate
					int rowsAffected = stmt.executeUpdate();
					logger.debug("changePassword() :: row(s) to be updated :: " + rowsAffected);

					// commit or rollback based on rows affected
					if (rowsAffected == 1) {

						conn.commit();
						logger.error("changePassword() :: row updated");

					} else if (rowsAffected == 0) {

						conn.rollback();
						logger.error("changePassword() :: invalid username and/or password, rolling back");
						throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

					} else {

						conn.rollback();
						logger.error("changePassword() :: too many rows impacted, rolling back");
						throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");
					}


				} catch (PasswordCredentialValidatorAuthnException ae) {

					throw ae;

				} catch (SQLException se) {

					logger.error("changePassword() :: SQLException", se);
					throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

				} catch (Exception e) {

					logger.error("changePassword() :: Exception", e);
					throw new PasswordCredentialValidatorAuthnException(false, "Invalid username and/or password! Please try again.");

				} finally {

					// Shutdown PreparedStatement & connection
					DbUtils.closeQuietly(stmt);
					DbUtils.closeQuietly(conn);
				}
			}

		} else {

			logger.debug("changePassword() :: password is not updated because Password Update Statement is null in the SQL PCV config");
		}

		logger.debug("changePassword() :: END");

		// a failed update has thrown, so no result is returned for it
		return new PasswordChangeResult();
	}

	/**
	 * {@inheritDoc}
	 */
	public PluginDescriptor getPluginDescriptor() {

		return config.getPluginDescriptor(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void configure(Configuration configuration) {

		this.config.configure(configuration);
	}
}
