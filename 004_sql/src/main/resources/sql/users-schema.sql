-- The users table that the validator's default statements use, and the stored procedures for its
-- 'Stored Procedure' type, for MariaDB. Passwords are stored as Base64 of SHA-256 over the salt
-- (decoded from Base64) and the password: 'Regular' with SHA-256, 'One Time Hash' and Base64.
CREATE TABLE IF NOT EXISTS users (
  username VARCHAR(255) PRIMARY KEY,
  password VARCHAR(255) NOT NULL,
  salt VARCHAR(255),
  badattempts INT NOT NULL DEFAULT 0
);

CREATE OR REPLACE FUNCTION password_hash(p_salt VARCHAR(255), p_password VARCHAR(255)) RETURNS VARCHAR(255) DETERMINISTIC
  RETURN TO_BASE64(UNHEX(SHA2(CONCAT(FROM_BASE64(p_salt), p_password), 256)));

-- The 'Stored Procedure' type hands the password over as entered. The procedures commit their own
-- updates: the validator commits a procedure's update only on a negative update count, and MariaDB
-- reports 0 or more. sp_update_password signals an error when the current password does not match.
DELIMITER //

CREATE OR REPLACE PROCEDURE sp_bad_attempts(IN p_username VARCHAR(255))
BEGIN
  SELECT badattempts FROM users WHERE username = p_username;
END //

CREATE OR REPLACE PROCEDURE sp_user(IN p_username VARCHAR(255), IN p_password VARCHAR(255))
BEGIN
  SELECT 1 FROM users WHERE username = p_username AND password = password_hash(salt, p_password);
END //

CREATE OR REPLACE PROCEDURE sp_update_bad_attempts(IN p_username VARCHAR(255))
BEGIN
  UPDATE users SET badattempts = badattempts + 1 WHERE username = p_username;
  COMMIT;
END //

CREATE OR REPLACE PROCEDURE sp_reset_bad_attempts(IN p_username VARCHAR(255))
BEGIN
  UPDATE users SET badattempts = 0 WHERE username = p_username;
  COMMIT;
END //

CREATE OR REPLACE PROCEDURE sp_update_password(IN p_new_password VARCHAR(255), IN p_username VARCHAR(255), IN p_old_password VARCHAR(255))
BEGIN
  UPDATE users SET password = password_hash(salt, p_new_password)
    WHERE username = p_username AND password = password_hash(salt, p_old_password);
  IF ROW_COUNT() = 0 THEN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'invalid username and/or password';
  END IF;
  COMMIT;
END //

DELIMITER ;
