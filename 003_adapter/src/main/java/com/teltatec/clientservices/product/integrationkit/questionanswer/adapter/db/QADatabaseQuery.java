/*
 * Reads and updates a question-and-answer store over JDBC, using one configured datastore and
 * three tables: users with their salts, question text, and per-user answers with attempt counters
 * and an in-use flag. Each query method opens its own connection through DataSourceAccessor, runs
 * one prepared statement, and closes the result set, statement and connection in that order.
 * Failures are logged rather than thrown, and the method returns 0, false or an empty string
 * instead. A caller resolves a user ID from a username, picks an eligible question, compares the
 * submitted answer using the user's salt, then bumps or resets the counters.
 */
package com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.db;

import com.teltatec.access.DataSourceAccessor;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.DateFormatter;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.StringFormatter;
import com.teltatec.clientservices.product.integrationkit.questionanswer.adapter.utils.security.SecurityFormatter;
import com.teltatec.common.util.Obfuscator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QADatabaseQuery
{
   private static final Logger log = LogManager.getLogger(QADatabaseQuery.class);

   /**
    * Name handed to DataSourceAccessor.getConnection on every call; it selects which configured
    * data source each method talks to.
    */
   private String databaseDatastore = null;

   /**
    * Table names are concatenated straight into the SQL text, so they cannot be bound as
    * parameters; only the data values are bound.
    */
   private String userTableName = null;

   private String questionTableName = null;

   private String answerTableName = null;

   /**
    * These four settings are only passed through to SecurityFormatter, when hashing a submitted
    * answer, reverting a stored one, or generating a salt.
    */
   private String securityLevel = null;

   private String hashAlgorithm = null;

   private String encodingMethod = null;

   private String charsetType = null;

   /**
    * Stores the datastore, table names and security settings exactly as given, with no checks;
    * every later query is built from them.
    */
   public QADatabaseQuery(String qaDatabaseDatastore, String qaUserTableName, String qaQuestionTableName, String qaAnswerTableName,
         String qaSecurityLevel, String qaHashAlgorithm, String qaEncodingMethod, String qaCharsetType)
   {
      this.databaseDatastore = qaDatabaseDatastore;
      this.userTableName = qaUserTableName;
      this.questionTableName = qaQuestionTableName;
      this.answerTableName = qaAnswerTableName;
      this.securityLevel = qaSecurityLevel;
      this.hashAlgorithm = qaHashAlgorithm;
      this.encodingMethod = qaEncodingMethod;
      this.charsetType = qaCharsetType;
   }

   /**
    * Looks up a user ID by exact username. It returns 0 for a blank name, no match or any failure,
    * and other methods treat 0 as "no user".
    */
   public int queryUserId(String username)
   {
      int userId = 0;

      if (StringUtils.isNotBlank(username))
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select user_id from " + this.userTableName + " where username = ?";
            ps = conn.prepareStatement(query);
            ps.setString(1, username);
            rs = ps.executeQuery();
            // Only the first row is read, so if several users share a username, the row the
            // database returns first wins.
            if (rs != null && rs.next())
            {
               userId = rs.getInt(1);
            }
         }
         catch (SQLException se)
         {
            log.error("queryUserId :: SQLException :: " + se.getLocalizedMessage());
         }
         catch (Exception e)
         {
            log.error("queryUserId :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("queryUserId :: user ID query failed due to invalid username");
      }
      return userId;
   }

   /**
    * Returns the user's stored salt, or an empty string when uid is 0, no row exists or the query
    * fails; doesAnswerMatch relies on this for hashing.
    */
   public String querySalt(int uid) throws IOException, ServletException
   {
      String salt = "";

      if (uid != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select salt from " + this.userTableName + " where user_id = ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, uid);
            rs = ps.executeQuery();
            if (rs != null && rs.next())
            {
               salt = rs.getString(1);
            }
         }
         catch (SQLException se)
         {
            log.error("querySalt :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("querySalt :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("querySalt :: salt query failed due to invalid user ID");
      }

      return salt;
   }

   /**
    * Returns true only when the user has at least one answer row and every row's answer_attempts
    * has reached the allowed number; 0 for either argument yields false without a query.
    */
   public boolean isAnswerAttemptsSurpassed(int numberOfAttemptsAllowed, int userId)
   {
      boolean tooManyAnswerAttempts = false;

      if (numberOfAttemptsAllowed != 0 && userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select answer_attempts from " + this.answerTableName + " where user_id = ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, userId);
            rs = ps.executeQuery();
            if (rs != null)
            {
               int numberOfQAs = 0;
               int numberOfQAsSurpassed = 0;

               while (rs.next())
               {
                  numberOfQAs++;
                  // Uses >=, so a counter equal to the limit counts as used up. With a limit of 3
                  // and attempts 3, 5 and 1, the rows give 3 answers and 2 surpassed, so the
                  // result is false.
                  if (rs.getInt(1) >= numberOfAttemptsAllowed)
                  {
                     numberOfQAsSurpassed++;
                  }
               }

               log.debug("isAnswerAttemptsSurpassed :: numberOfQAs :: " + numberOfQAs + " :: numberOfQAsSurpassed :: "
                     + numberOfQAsSurpassed);
               // Requiring equality means one answer still under the limit keeps the user able to
               // answer; with no rows the result stays false.
               if (numberOfQAs != 0 && numberOfQAsSurpassed != 0 && numberOfQAs == numberOfQAsSurpassed)
               {
                  tooManyAnswerAttempts = true;
               }
            }
         }
         catch (SQLException se)
         {
            log.error("isAnswerAttemptsSurpassed :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("isAnswerAttemptsSurpassed :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("isAnswerAttemptsSurpassed :: query failed due to invalid input data");
      }
      return tooManyAnswerAttempts;
   }

   /**
    * Reads the attempt counter for one answer row, giving 0 for answer ID 0, no row or an error,
    * so a missing row looks the same as zero attempts.
    */
   public int queryAnswerAttempts(int answerId)
   {
      int answerAttempts = 0;

      if (answerId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select answer_attempts from " + this.answerTableName + " where answer_id = ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, answerId);
            rs = ps.executeQuery();
            if (rs != null && rs.next())
            {
               answerAttempts = rs.getInt(1);
            }
         }
         catch (SQLException se)
         {
            log.error("queryAnswerAttempts :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("queryAnswerAttempts :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("queryAnswerAttempts :: answer attempts query failed due to invalid input data");
      }
      return answerAttempts;
   }

   /**
    * True as soon as the user has any answer row at all, including rows whose question_id is 0;
    * numberOfValidQuestionsExist is the variant that skips those.
    */
   public boolean doQuestionsExist(int userId)
   {
      boolean questionsExist = false;

      if (userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select question_id from " + this.answerTableName + " where user_id = ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, userId);
            rs = ps.executeQuery();
            if (rs != null)
            {
               // Walks every row just to set the flag; one row is enough to make the result true.
               while (rs.next())
               {
                  questionsExist = true;
               }
            }
         }
         catch (SQLException se)
         {
            log.error("doQuestionsExist :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("doQuestionsExist :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("doQuestionsExist :: query failed due to invalid input data");
      }
      return questionsExist;
   }

   /**
    * Counts all of the user's answer rows. count() returns a single row, so the loop assigns once;
    * on failure or user ID 0 the result is 0.
    */
   public int numberOfQuestionsExist(int userId)
   {
      int numberOfQuestions = 0;

      if (userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select count(question_id) from " + this.answerTableName + " where user_id = ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, userId);
            rs = ps.executeQuery();
            if (rs != null)
            {
               while (rs.next())
               {
                  numberOfQuestions = rs.getInt(1);
               }
            }
         }
         catch (SQLException se)
         {
            log.error("numberOfQuestionsExist :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("numberOfQuestionsExist :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("numberOfQuestionsExist :: query failed due to invalid input data");
      }
      log.debug("numberOfQuestionsExist :: " + numberOfQuestions + " questions exist for user ID # :: " + userId);

      return numberOfQuestions;
   }

   /**
    * Same count as numberOfQuestionsExist, but it leaves out rows whose question_id is 0, matching
    * the filter queryQuestionToAskUser uses.
    */
   public int numberOfValidQuestionsExist(int userId)
   {
      int numberOfValidQuestions = 0;

      if (userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select count(question_id) from " + this.answerTableName + " where user_id = ? and question_id != ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, userId);
            // Binds 0 for the question_id != ? condition, so rows with question ID 0 never count
            // as valid.
            ps.setInt(2, 0);
            rs = ps.executeQuery();
            if (rs != null)
            {
               while (rs.next())
               {
                  numberOfValidQuestions = rs.getInt(1);
               }
            }
         }
         catch (SQLException se)
         {
            log.error("numberOfValidQuestionsExist :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("numberOfValidQuestionsExist :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("numberOfValidQuestionsExist :: query failed due to invalid input data");
      }
      log.debug("numberOfValidQuestionsExist :: " + numberOfValidQuestions + " valid questions exist for user ID # :: "
            + userId);
      return numberOfValidQuestions;
   }

   /**
    * Picks one of the user's answers whose attempts are still below the limit and whose question
    * ID is not 0. It returns "answerId|questionText", or an empty string if nothing is eligible or
    * the query fails.
    */
   public String queryQuestionToAskUser(int numberOfAttemptsAllowed, int userId)
   {
      String questionToAsk = "";

      if (numberOfAttemptsAllowed != 0 && userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            // Joins question text to the user's answer rows on question_id. order by NEWID() gives
            // a fresh random order in SQL Server on each call, so repeated calls can pick
            // different questions.
            query = "select b.answer_id, a.question from " + this.questionTableName + " a, " + this.answerTableName
                  + " b where a.question_id=b.question_id and b.answer_attempts < ? and b.user_id = ? and b.question_id != ? order by NEWID()";
            ps = conn.prepareStatement(query);
            ps.setInt(1, numberOfAttemptsAllowed);
            ps.setInt(2, userId);
            ps.setInt(3, 0);
            rs = ps.executeQuery();

            if (rs != null && rs.next())
            {
               questionToAsk = rs.getInt(1) + "|" + Obfuscator.deobfuscate(rs.getString(2));
            }
         }
         catch (SQLException se)
         {
            log.error("queryQuestionToAskUser :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("queryQuestionToAskUser :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("queryQuestionToAskUser :: query failed due to invalid input data");
      }
      return questionToAsk;
   }

   /**
    * Compares a submitted answer with the stored one for answerId. The submitted text is secured
    * with the user's salt and the configured settings, the stored value goes through
    * revertSecureData, and only an exact string match returns true.
    */
   public boolean doesAnswerMatch(int answerId, String answer, int uid)
   {
      boolean answerMatches = false;

      // uid is not checked here; with uid 0, querySalt logs and returns an empty string, and
      // hashing goes on with that salt.
      if (answerId != 0 && StringUtils.isNotBlank(answer))
      {
         Connection conn = null;
         PreparedStatement ps = null;
         ResultSet rs = null;
         String query = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);
            query = "select answer from " + this.answerTableName + " where answer_id = ?";
            ps = conn.prepareStatement(query);
            ps.setInt(1, answerId);
            rs = ps.executeQuery();

            if (rs != null && rs.next())
            {
               // querySalt opens a second connection while this method's connection and result set
               // are still open.
               String salt = querySalt(uid);
               SecurityFormatter sf = new SecurityFormatter();
               // removeBadChars runs before hashing, so two answers that differ only in characters
               // it strips produce the same secured value.
               answer = sf.secureData(StringFormatter.removeBadChars(answer), salt, this.securityLevel, this.hashAlgorithm,
                     this.encodingMethod, this.charsetType);
               // The stored column is reverted with the security level only; the algorithm,
               // encoding and charset play no part on this side.
               String answerFromDB = SecurityFormatter.revertSecureData(rs.getString(1), this.securityLevel);

               if (answer != null && answer.equals(answerFromDB))
               {
                  answerMatches = true;
               }
            }
         }
         catch (SQLException se)
         {
            log.error("doesAnswerMatch :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("doesAnswerMatch :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("doesAnswerMatch :: query failed due to invalid input data");
      }
      return answerMatches;
   }

   /**
    * Sets in_use to 1 on the one answer row matching both IDs. Either ID being 0 skips the update,
    * and the change is committed only if exactly one row was touched.
    */
   public void updateInUse(int answerId, int userId)
   {
      if (answerId != 0 && userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);

            // open explicit database transaction
            conn.setAutoCommit(false);

            // update in progress where answer ID and user ID match
            String query = "update " + this.answerTableName + " set in_use = ? where answer_id = ? and user_id = ?";
            ps = conn.prepareStatement(query);
            // 1 is the value written for the in-use flag; resetQAndAForUser writes 0 back.
            ps.setInt(1, 1);
            ps.setInt(2, answerId);
            ps.setInt(3, userId);
            int rowsAffected = ps.executeUpdate();

            // Any count other than one rolls back, so a missing row or duplicate rows leave the
            // table unchanged; the outcome is only logged, never returned.
            if (rowsAffected == 1)
            {
               conn.commit();
               log.debug("updateInUse :: in progress updated");
            }
            else if (rowsAffected == 0)
            {
               conn.rollback();
               log.error("updateInUse :: rolling back in progress update :: 0 rows affected");
            }
            else
            {
               conn.rollback();
               log.error("updateInUse :: rolling back in progress update :: too many rows impacted");
            }
         }
         catch (SQLException se)
         {
            log.error("updateInUse :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("updateInUse :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("updateInUse :: in use not updated due to invalid input data");
      }
   }

   /**
    * Adds one to answer_attempts on the row matching both IDs. Only userId is checked for 0; an
    * answer ID of 0 runs the update and rolls back if no row matches.
    */
   public void updateAnswerAttempts(int answerId, int userId)
   {
      if (userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);

            // open explicit database transaction
            conn.setAutoCommit(false);

            // increment answer attempts where answer ID and user ID match
            String query = "update " + this.answerTableName
                  + " set answer_attempts = answer_attempts + 1 where answer_id = ? and user_id = ?";
            // Incrementing inside the UPDATE lets the database do the read and add in one
            // statement, with no separate read first.
            ps = conn.prepareStatement(query);
            ps.setInt(1, answerId);
            ps.setInt(2, userId);
            int rowsAffected = ps.executeUpdate();

            // Exactly one row must change for a commit. Zero or several changed rows roll back, so
            // the counter is not moved on a wrong match.
            if (rowsAffected == 1)
            {
               conn.commit();
               log.debug("updateAnswerAttempts :: answer attempts updated");
            }
            else if (rowsAffected == 0)
            {
               conn.rollback();
               log.error("updateAnswerAttempts :: rolling back answer attempts update :: 0 rows affected");
            }
            else
            {
               conn.rollback();
               log.error("updateAnswerAttempts :: rolling back answer attempts update :: too many rows impacted");
            }
         }
         catch (SQLException se)
         {
            log.error("updateAnswerAttempts :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("updateAnswerAttempts :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("updateAnswerAttempts :: in progress not updated due to invalid input data");
      }
   }

   /**
    * Clears in_use and answer_attempts on every answer row the user has, so after a commit
    * isAnswerAttemptsSurpassed returns false again for that user.
    */
   public void resetQAndAForUser(int userId)
   {
      if (userId != 0)
      {
         Connection conn = null;
         PreparedStatement ps = null;
         DataSourceAccessor dataSourceAccessor = null;

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);

            // open explicit database transaction
            conn.setAutoCommit(false);

            // reset in use and answer attempts for all of the user's answers
            String query = "update " + this.answerTableName + " set in_use = ?, answer_attempts = ? where user_id = ?";
            ps = conn.prepareStatement(query);
            // Both reset values are 0, which puts every answer row back in the state
            // queryQuestionToAskUser treats as eligible.
            ps.setInt(1, 0);
            ps.setInt(2, 0);
            ps.setInt(3, userId);
            int rowsAffected = ps.executeUpdate();

            // Unlike the single-row updates, any positive count commits, since one user usually
            // has several answer rows; zero rows rolls back and is logged as an error.
            if (rowsAffected == 0)
            {
               conn.rollback();
               log.error("resetAnswerAttempts :: rolling back answer attempts reset :: 0 rows affected");
            }
            else
            {
               conn.commit();
               log.debug("resetAnswerAttempts :: answer attempts have been reset");
            }
         }
         catch (SQLException se)
         {
            log.error("resetAnswerAttempts :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("resetAnswerAttempts :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("resetAnswerAttempts :: in progress not updated due to invalid input data");
      }
   }

   /**
    * Creates an active user with role USER, a freshly generated salt and creation and update
    * timestamps. It does nothing for a blank username, and email is stored as given without
    * checks.
    */
   public void insertUser(String username, String email) throws IOException, ServletException
   {
      if (StringUtils.isNotBlank(username))
      {
         PreparedStatement ps = null;
         Connection conn = null;
         DataSourceAccessor dataSourceAccessor = null;
         // The salt comes from the configured encoding and charset before the insert, so every new
         // user row carries its own salt for later answer hashing.
         SecurityFormatter sf = new SecurityFormatter();

         try
         {
            dataSourceAccessor = new DataSourceAccessor();
            conn = dataSourceAccessor.getConnection(databaseDatastore);

            // open explicit database transaction
            conn.setAutoCommit(false);

            // generate salt prior to creation
            String salt = sf.generateSalt(this.encodingMethod, this.charsetType);

            // removes any bad characters from username and then insert user
            username = StringFormatter.removeBadChars(username);
            // The username stored is the one after removeBadChars, so a lookup through queryUserId
            // must use that cleaned form to find the row.
            String query = "insert into " + this.userTableName
                  + " (username, role, email, salt, active, creation_date, last_updated_date) values (?,?,?,?,?,?,?)";
            ps = conn.prepareStatement(query);
            ps.setString(1, username);
            ps.setString(2, "USER");
            ps.setString(3, email);
            ps.setString(4, salt);
            // 1 is written to the active column; nothing in this class reads it back.
            ps.setInt(5, 1);
            // Each timestamp comes from a separate call, so creation_date and last_updated_date
            // can differ slightly.
            ps.setTimestamp(6, DateFormatter.getCurrentTimeStamp());
            ps.setTimestamp(7, DateFormatter.getCurrentTimeStamp());
            int rowsAffected = ps.executeUpdate();

            if (rowsAffected == 1)
            {
               conn.commit();
               log.debug("insertUser :: user has been inserted :: " + username);
            }
            else if (rowsAffected == 0)
            {
               conn.rollback();
               // This exception and the one below are caught by the handler that follows and only
               // logged, so insertUser returns normally even when no user was inserted.
               throw new SQLException("insertUser :: user has not been inserted :: " + username);
            }
            else
            {
               conn.rollback();
               throw new SQLException("insertUser :: too many rows impacted, rolling back");
            }
         }
         catch (SQLException se)
         {
            log.error("insertUser :: SQLException :: " + se);
         }
         catch (Exception e)
         {
            log.error("insertUser :: Exception :: " + e);
         }
         finally
         {
            DbUtils.closeQuietly(ps);
            DbUtils.closeQuietly(conn);
         }
      }
      else
      {
         log.debug("insertUser :: user not inserted due to invalid input data");
      }
   }

   /**
    * Leaves every field null; the query methods build their SQL and connections from those fields,
    * so they need the values the eight-argument constructor supplies.
    */
   public QADatabaseQuery()
   {
   }
}
