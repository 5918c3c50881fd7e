-- The Question & Answer tables, for MariaDB in place of SQL Server. Load it into the database that
-- the adapter's table names point at (the defaults, dbo.QAUSER and so on, name the database dbo).
CREATE TABLE IF NOT EXISTS QAUSER (
  user_id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255) NOT NULL UNIQUE,
  role VARCHAR(50),
  email VARCHAR(255),
  salt VARCHAR(255),
  active INT,
  creation_date DATETIME(3),
  last_updated_date DATETIME(3)
);

-- question holds the obfuscated question text
CREATE TABLE IF NOT EXISTS QAQUESTION (
  question_id INT AUTO_INCREMENT PRIMARY KEY,
  question VARCHAR(1024) NOT NULL
);

-- question_id 0 is an answer row whose question is not chosen yet
CREATE TABLE IF NOT EXISTS QAANSWER (
  answer_id INT AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL,
  question_id INT NOT NULL DEFAULT 0,
  answer VARCHAR(1024),
  answer_attempts INT NOT NULL DEFAULT 0,
  in_use INT NOT NULL DEFAULT 0
);

-- SQL Server's NEWID(), which the adapter orders by to pick a question at random
CREATE FUNCTION IF NOT EXISTS NEWID() RETURNS CHAR(36) NOT DETERMINISTIC RETURN UUID();
