-- Items of each area: inspection items below 300 (areas 1 to 6), repair items 300 to 499 (areas 3 to 5),
-- verification items 500 and up (area 7)
INSERT INTO items (_id, name, area) VALUES
(1, 'Signage', 1), (2, 'Parking Lot', 1), (3, 'Entrance Doors', 1),
(11, 'Counter', 2), (12, 'Seating', 2), (13, 'Lighting', 2),
(21, 'Fryers', 3), (22, 'Grill', 3), (23, 'Hood', 3),
(31, 'Sinks', 4), (32, 'Toilets', 4), (33, 'Hand Dryers', 4),
(41, 'Walk-in Cooler', 5), (42, 'Dish Machine', 5), (43, 'Floor Drains', 5),
(51, 'Water Heater', 6), (52, 'Storage Shelving', 6),
(301, 'Fryer Repair', 3), (302, 'Grill Repair', 3),
(311, 'Plumbing Repair', 4), (312, 'Fixture Repair', 4),
(321, 'Cooler Repair', 5), (322, 'Drain Repair', 5),
(501, 'Ceiling Tiles', 7), (502, 'Walls', 7), (503, 'Floors', 7);
