-- Ratings: 1 to 5 inspection grades (5 = not applicable), 6 and 7 repair outcomes, 8 and 9 verification outcomes
INSERT INTO ratings (_id, name) VALUES
(1, 'Good'), (2, 'Fair'), (3, 'Poor'), (4, 'Very Poor'), (5, 'Not Applicable'),
(6, 'Repaired'), (7, 'Not Repaired'),
(8, 'Verified'), (9, 'Not Verified');
