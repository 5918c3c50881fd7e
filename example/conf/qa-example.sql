-- Example Q&A users for the 'qa' instance (security level 2, SHA-256, Base64): alice and bob, each
-- with two questions. Loading it again resets them. carol has chosen no questions yet.
INSERT IGNORE INTO QAQUESTION (question_id, question) VALUES
  (1, TO_BASE64('What was the name of your first pet?')),
  (2, TO_BASE64('In what city were you born?')),
  (3, TO_BASE64('What is your favourite colour?'));

DELETE a FROM QAANSWER a JOIN QAUSER u ON a.user_id = u.user_id WHERE u.username IN ('alice', 'bob', 'carol');
DELETE FROM QAUSER WHERE username IN ('alice', 'bob', 'carol');
INSERT INTO QAUSER (username, role, email, salt, active, creation_date, last_updated_date) VALUES
  ('alice', 'USER', 'alice@example.com', TO_BASE64(RANDOM_BYTES(16)), 1, NOW(3), NOW(3)),
  ('bob', 'USER', 'bob@example.com', TO_BASE64(RANDOM_BYTES(16)), 1, NOW(3), NOW(3)),
  ('carol', 'USER', 'carol@example.com', TO_BASE64(RANDOM_BYTES(16)), 1, NOW(3), NOW(3));

-- level 2: Base64 of SHA-256 over the salt (decoded from Base64) and the answer
INSERT INTO QAANSWER (user_id, question_id, answer)
  SELECT u.user_id, q.question_id, TO_BASE64(UNHEX(SHA2(CONCAT(FROM_BASE64(u.salt), q.answer), 256)))
  FROM QAUSER u JOIN (
    SELECT 'alice' username, 1 question_id, 'rex' answer UNION ALL
    SELECT 'alice', 2, 'paris' UNION ALL
    SELECT 'bob', 1, 'tom' UNION ALL
    SELECT 'bob', 3, 'blue') q ON q.username = u.username;
